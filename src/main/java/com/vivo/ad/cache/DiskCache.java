/*
 * Keeps a bounded disk cache of ad material files named by hashKey(url), treating each file's
 * last-modified time as its recency. At startup a background task counts the files and deletes the
 * oldest until the count fits maxFileCount. After that, addEntry counts each new file, stamps it
 * as newest and, at the limit, queues one eviction. Lookups hash the URL, and a hit refreshes the
 * timestamp so that used files are evicted last. Another task wipes the video cache directory at
 * most once every five days.
 */
package com.vivo.ad.cache;

import android.text.TextUtils;

import com.vivo.ad.model.AdMaterial;
import com.vivo.mobilead.manager.SettingsManager;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.CacheFileUtils;
import com.vivo.mobilead.util.ThreadUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DiskCache {

    private static final String TAG = "BaseDiskCache";

    private static DiskCache instance = null;

    private String cacheDir;

    /**
     * Running file count: set from a directory listing at startup, raised by addEntry, and lowered
     * once per deleteOldestFile call.
     */
    private final AtomicInteger fileCount;
    private final int maxFileCount;

    public static synchronized DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache(CacheFileUtils.getMaterialCacheDir(), 100);
        }
        return instance;
    }

    private DiskCache(String cacheDir, int maxFileCount) {
        this.cacheDir = cacheDir;
        this.maxFileCount = maxFileCount;
        clearExpiredData();
        CacheFileUtils.createCacheDirs();
        fileCount = new AtomicInteger();
        // This must follow the fileCount assignment, since the queued task reads and writes it.
        initCacheCount();
    }

    private void initCacheCount() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DiskCache.this) {
                    try {
                        File[] files = new File(cacheDir).listFiles();
                        if (files != null) {
                            fileCount.set(files.length);
                        }
                        // Each deleteOldestFile call lowers the count by one, so 130 files against
                        // a limit of 100 gives 30 deletions. The synchronized method re-enters the
                        // monitor that is already held here.
                        while (fileCount.get() > maxFileCount) {
                            VADLog.d(TAG, "before delete, current file num: " + fileCount.get());
                            deleteOldestFile();
                        }
                        VADLog.i(TAG, "cachedFiles" + fileCount.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                        VADLog.d(TAG, "calculateCacheNumAndFillUsageMap failed, e: " + e);
                    }
                }
            }
        });
    }

    public void addEntry(final String url) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DiskCache.this) {
                    // The queued eviction needs this monitor, so it runs only after this block
                    // ends: a count of 100 of 100 becomes 101, then drops back to 100.
                    if (fileCount.get() >= maxFileCount) {
                        evictAsync();
                    }
                    fileCount.addAndGet(1);
                    updateLastModified(url);
                }
            }
        });
    }


    public boolean contains(String url) {
        try {
            return new File(cacheDir, hashKey(url)).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void touch(String url) {
        try {
            if (new File(cacheDir, hashKey(url)).exists()) {
                updateLastModified(url);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * deleteOldestFile reads this timestamp as recency; directories and absent paths are left
     * alone.
     */
    private void updateLastModified(String url) {
        Long now = System.currentTimeMillis();
        VADLog.d(TAG, "url: " + url + " ---update File Last Modified time: " + now);
        File file = new File(cacheDir, hashKey(url));
        if (file.isFile() && file.exists()) {
            file.setLastModified(now); }
    }

    private void evictAsync() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                deleteOldestFile();
            }
        });
    }

    /**
     * Deletes the entry with the smallest lastModified, keeping the first one listed on ties
     * because the comparison is strict. The finally block lowers the count by one per call, even
     * when the listing is null, nothing is deleted or an exception is caught.
     */
    private synchronized void deleteOldestFile() {
        try {
            File[] files = new File(cacheDir).listFiles();
            if (files == null) {
                return;
            }
            File oldestFile = null;
            Long oldestTime = null;
            for (File file : files) {
                if (oldestFile == null) {
                    oldestFile = file;
                    oldestTime = file.lastModified();
                } else {
                    Long fileModifiedTime = file.lastModified();
                    if (fileModifiedTime < oldestTime) {
                        oldestFile = file;
                        oldestTime = fileModifiedTime;
                    }
                }
            }
            if (oldestFile != null) {
                oldestFile.delete();
                VADLog.e(TAG, "try to delete file : " + oldestFile.getName() + " is deleted....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fileCount.addAndGet(-1);
        }
    }

    /**
     * Returns true if any image URL lacks a cached file. The loop never stops early, so every file
     * that is present gets touched. Null material or an empty URL list gives false.
     */
    public boolean hasMissingUrls(AdMaterial materials) {
        if (materials == null || materials.getImageUrls() == null || materials.getImageUrls().size() == 0) {
            return false;
        }
        boolean hasMissingUrl = false;
        List<String> imgUrls = materials.getImageUrls();
        for (String url : imgUrls) {
            if (contains(url)) {
                touch(url);
            } else {
                hasMissingUrl = true;
            }
        }
        return hasMissingUrl;
    }

    /**
     * An empty or null url counts as not missing; a cached file is touched before false is
     * returned.
     */
    public boolean isMissing(String url){
        if (TextUtils.isEmpty(url)){
            return false;
        }
        boolean hasMissingUrl = false;
        if (contains(url)) {
            touch(url);
        } else {
            hasMissingUrl = true;
        }
        return hasMissingUrl;
    }

    public String hashKey(String url) {
        return HashUtils.hash(url);
    }

    private void clearExpiredData() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long lastClearTime = SettingsManager.getInstance().getLong("KEY_LAST_CLEAR_DATA_TIME", 0L);
                // A stored time in the future is reset to now, but the delta still uses the old
                // value, goes negative and returns, so the next wipe waits five days.
                if (lastClearTime > now) {
                    SettingsManager.getInstance().putLong("KEY_LAST_CLEAR_DATA_TIME", now);
                }
                long clearDuration = TimeUnit.DAYS.toMillis(5);
                // The default of 0 makes the first run wipe. A wipe three days ago leaves a delta
                // under five days, so the task returns early.
                long deltaTime = now - lastClearTime;
                if (deltaTime < clearDuration) {
                    return;
                }
                String videoDir = CacheFileUtils.getVideoCacheDir();
                if (!TextUtils.isEmpty(videoDir)) {
                    CacheFileUtils.deleteFile(new File(videoDir));
                }
                SettingsManager.getInstance().putLong("KEY_LAST_CLEAR_DATA_TIME", now);
            }
        });
    }

}
