package com.vivo.mobilead.model;

import org.json.JSONObject;

/**
 * The settings that the server hands out: the banner refresh interval, in seconds.
 */
public class Strategy {
    private final int refreshInterval;

    public Strategy(JSONObject json) {
        // optInt turns a missing or non-numeric refreshInterval into 0 rather than an error.
        this.refreshInterval = json.optInt("refreshInterval");
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }
}
