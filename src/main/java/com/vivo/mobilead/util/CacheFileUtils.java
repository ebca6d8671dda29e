package com.vivo.mobilead.util;

import com.vivo.ic.BaseLib;

import java.io.File;

/**
 * The library's folders under the app's cache dir: downloaded materials, videos, and the temp
 * files that downloads are written to first.
 */
public class CacheFileUtils {

    private static String cacheDir(String name) {
        // The context is read anew on each call, so the paths follow whichever application BaseLib
        // currently holds.
        return new File(BaseLib.getContext().getCacheDir(), name).getPath();
    }

    public static String getMaterialCacheDir() {
        return cacheDir("ad_material");
    }

    public static String getVideoCacheDir() {
        return cacheDir("ad_video");
    }

    public static String getTempDir() {
        return cacheDir("ad_temp");
    }

    /**
     * mkdirs failures are ignored, so callers only find out when they try to write.
     */
    public static void createCacheDirs() {
        new File(getMaterialCacheDir()).mkdirs();
        new File(getVideoCacheDir()).mkdirs();
        new File(getTempDir()).mkdirs();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable folder, so such a file is deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result is ignored, so a file that can't be deleted stays without any error.
        file.delete();
    }

    /**
     * Where the material downloaded from this URL is kept.
     */
    public static String getMaterialFilePath(String url) {
        return new File(getMaterialCacheDir(), HashUtils.hash(url)).getPath();
    }
}
