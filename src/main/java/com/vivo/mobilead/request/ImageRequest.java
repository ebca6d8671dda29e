/*
 * Downloads one image with GET and stores the body in the material cache directory under a file
 * name chosen by the caller. RequestExecutor calls parseNetworkResponse with the open response
 * stream. saveResponse copies the stream into a temp file with a unique name and then renames it
 * into place, so a partly copied file never takes the final name.
 */
package com.vivo.mobilead.request;

import com.vivo.mobilead.util.VADLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ImageRequest extends BaseRequest {
    private String fileName;
    /**
     * Static, so saves from all ImageRequest instances run one at a time, even across threads.
     */
    private static byte[] lock = new byte[0];
    private String tag;

    @Override
    public Object parseNetworkResponse(NetworkResponse networkResponse) throws RequestException {
        return saveResponse(networkResponse);
    }

    public ImageRequest(String url, String fileName, String tag, ResponseListener responseListener) {
        super(1, url, responseListener);
        this.fileName = fileName;
        this.tag = tag;
    }

    // Writes the response to a temp file first, then moves it into the material dir.
    public ImageResult saveResponse(NetworkResponse networkResponse) throws RequestException {
        synchronized (lock) {
            ImageResult imageResult = new ImageResult();
            try {
                // Example: fileName "abc", tag "42" and time 1000 give "abc_42_1000", which keeps
                // repeated downloads of the same file apart.
                String str = this.fileName + "_" + this.tag + "_" + System.currentTimeMillis();
                File file2 = new File(com.vivo.mobilead.util.CacheFileUtils.getTempDir(), str);
                if (!file2.getParentFile().exists()) {
                    VADLog.d("ImageRequest", "create temp dir:" + file2.getParentFile().mkdirs());
                }
                if (file2.exists()) {
                    file2.delete();
                }
                VADLog.d("ImageRequest", "save file to tempFile: " + file2.getAbsolutePath());
                RequestUtils.copyStream(networkResponse.inputStream, new FileOutputStream(file2));
                File file3 = new File(com.vivo.mobilead.util.CacheFileUtils.getMaterialCacheDir(), this.fileName);
                if (!file3.getParentFile().exists()) {
                    VADLog.d("ImageRequest", "create Material dir:" + file3.getParentFile().mkdirs());
                }
                if (file3.exists()) {
                    file3.delete();
                }
                boolean renameTo = file2.renameTo(file3);
                VADLog.d("ImageRequest", "tempfile: " + str + " renameto " + file3 + " , result: " + renameTo);
                if (!renameTo) {
                    throw new RequestException(102);
                }
            } catch (Throwable th) {
                VADLog.e("ImageRequest", "parseNetworkResponse error", th);
                throw new RequestException(102);
            }
            // A failure always leaves by exception, so a returned result always has success set to
            // true.
            imageResult.success = true;
            return imageResult;
        }
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    public static class ImageResult {
        public Boolean success;
    }
}
