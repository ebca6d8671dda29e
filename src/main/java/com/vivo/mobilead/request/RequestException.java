package com.vivo.mobilead.request;

/**
 * A failed request: 101 when the server could not be reached or did not answer 200, 102 when its
 * answer could not be read.
 */
public class RequestException extends Exception {
    private final int errorCode;

    public RequestException(int errorCode) {
        // The message carries only the bare code, as in "request failed: 101".
        super("request failed: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        switch (errorCode) {
            case 101:
                return "network error";
            case 102:
                return "response error";
            // Any code other than 101 and 102 reads as a generic request error.
            default:
                return "request error";
        }
    }
}
