package com.vivo.mobilead.request;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * These are stream and header helpers for the network requests.
 */
public class RequestUtils {

    /**
     * Copies the whole input to the output, then closes the output; the input stays open.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The output is closed even when a read fails. Closing a ByteArrayOutputStream has no
            // effect, so its toString still works afterwards.
            out.close();
        }
    }

    /**
     * Joins each header's values with commas; the status line, which has no name, is left out.
     */
    public static Map<String, String> convertHeaders(Map<String, List<String>> headerFields) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            // The names keep the case they arrived in, so lookups in the resulting HashMap must
            // match that case exactly.
            if (entry.getKey() != null) {
                // For example, the values ["a", "b"] become "a,b".
                headers.put(entry.getKey(), TextUtils.join(",", entry.getValue()));
            }
        }
        return headers;
    }
}
