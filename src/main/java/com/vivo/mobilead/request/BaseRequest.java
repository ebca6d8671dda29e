/*
 * Base for the HTTP requests run by RequestExecutor: it keeps the method code (1 sends GET, 2
 * sends a POST body), the URL and a listener, while subclasses supply the parameters and turn the
 * response stream into a result.
 */
package com.vivo.mobilead.request;

import java.util.Map;

public abstract class BaseRequest<T> extends RequestTask {
    private final int method;
    private ResponseListener listener;
    private final String url;
    private int timeoutMs = 10000;
    private boolean shouldCache = false;

    public abstract T parseNetworkResponse(NetworkResponse networkResponse) throws RequestException;

    public BaseRequest(int method, String url, ResponseListener responseListener) {
        this.method = method;
        this.url = url;
        this.listener = responseListener;
    }

    public int getMethod() {
        return this.method;
    }

    public String getParamsEncoding() {
        return "UTF-8";
    }

    public String getUrl() {
        return this.url;
    }

    public abstract Map<String, String> getParams();
}
