package com.vivo.mobilead.request;

import java.io.InputStream;
import java.util.Map;

/**
 * A 200 answer: its body, readable only while the executor keeps the connection open, and its
 * headers.
 */
public class NetworkResponse {
    /**
     * Reading this to the end does not close it, because copyStream leaves its input open.
     */
    public final InputStream inputStream;
    public final Map<String, String> headers;

    public NetworkResponse(InputStream inputStream, Map<String, String> headers) {
        this.inputStream = inputStream;
        this.headers = headers;
    }
}
