/*
 * Performs one blocking HttpURLConnection exchange for a BaseRequest and returns whatever that
 * request parses from the response body. doRequest checks connectivity, encodes the parameters for
 * POST requests, sets 10 second connect and read timeouts, then either writes the body or selects
 * GET. A 200 response stream goes to parseNetworkResponse. A lost connection, any other status
 * code and caught IOExceptions all end in RequestException(101).
 */
package com.vivo.mobilead.request;

import android.net.Uri;

import com.vivo.ic.BaseLib;
import com.vivo.ic.NetUtils;
import com.vivo.mobilead.util.VADLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RequestExecutor extends RequestTask {
    private BaseRequest request;

    public RequestExecutor(BaseRequest baseRequest) {
        this.request = baseRequest;
    }

    /**
     * A positive count leads to one doRequest call whose result or exception passes straight
     * through; zero or less throws 101 without touching the network.
     */
    public Object executeWithRetry(int i) throws RequestException {
        if (i > 0) {
            VADLog.d("AdHttpExecutor", "do request try:" + 0);
            return doRequest();
        }
        throw new RequestException(101);
    }

    public Object doRequest() throws RequestException {
        int method = this.request.getMethod();
        // Fails fast with 101 when no network is connected, before any connection is opened.
        if (NetUtils.isConnectNull(BaseLib.getContext())) {
            throw new RequestException(101);
        }
        String url = this.request.getUrl();
        VADLog.d("AdHttpExecutor", "start url:" + url + " request");
        Uri.Builder builder = new Uri.Builder();
        // Query parameters are built only for method 2. Uri gives a null query when there are none,
        // so encodedQuery becomes empty and a POST without params sends an empty body.
        if (method != 0 && method == 2) {
            Map<String, String> params = this.request.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String encodedQuery = builder.build().getEncodedQuery();
        if (encodedQuery == null) {
            encodedQuery = "";
        }
        VADLog.d("AdHttpExecutor", "url: " + url);
        BufferedOutputStream bufferedOutputStream = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = openConnection(url);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            // Method 2 streams a body of exactly the encoded query's byte length and closes the
            // stream here, so the request is complete before the response is read.
            if (method == 2) {
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setFixedLengthStreamingMode(encodedQuery.getBytes().length);
                httpURLConnection.setRequestMethod("POST");
                outputStream = httpURLConnection.getOutputStream();
                bufferedOutputStream = new BufferedOutputStream(outputStream);
                bufferedOutputStream.write(encodedQuery.getBytes(this.request.getParamsEncoding()));
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                // closed successfully, nothing left to close in cleanup
                bufferedOutputStream = null;
                outputStream.close();
                outputStream = null;
            } else if (method == 1) {
                httpURLConnection.setRequestMethod("GET");
            }
            // Reading the header fields makes the connection send the request and receive the
            // response headers.
            Map<String, String> headers = RequestUtils.convertHeaders(httpURLConnection.getHeaderFields());
            VADLog.d("AdHttpExecutor", "The responseCode:" + httpURLConnection.getResponseCode());
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                // The finally block closes this stream after the parser returns, so
                // parseNetworkResponse must read everything it needs before returning.
                return this.request.parseNetworkResponse(new NetworkResponse(inputStream, headers));
            }
            // A non-200 status falls through to the RequestException(101) below, as does a caught
            // IOException.
            VADLog.d("AdHttpExecutor", "content is empty? " + false);
        } catch (IOException e) {
            VADLog.e("AdHttpExecutor", "doRequest error", e);
        } finally {
            // Streams already closed on the POST path were set to null, so each resource is closed
            // at most once here; a failure while closing is only logged.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e2) {
                VADLog.e("AdHttpExecutor", "doRequest finally IOException error " + e2);
            }
        }
        throw new RequestException(101);
    }

    private HttpURLConnection openConnection(String str) throws IOException {
        return (HttpURLConnection) new URL(str).openConnection();
    }
}
