package com.vivo.ad.model;

/**
 * An error code and message handed to the ad listeners, with the request id of the ad it concerns
 * when there is one.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;
    private final String requestId;

    /**
     * getRequestId returns null for an error made this way.
     */
    public AdError(int errorCode, String errorMsg) {
        this(errorCode, errorMsg, null);
    }

    public AdError(int errorCode, String errorMsg, String requestId) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.requestId = requestId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        // The request id is left out.
        return "AdError{" + errorCode + ", " + errorMsg + "}";
    }
}
