package com.vivo.ad.model;

import org.json.JSONObject;

/**
 * The app that an ad promotes. A jump type of 1 sends a click to the app's store page.
 */
public class AdAppInfo {
    private final String packageName;
    private final int jumpType;
    private final int buttonJumpType;

    /**
     * Missing fields read as an empty package name and jump types of 0, never as null.
     */
    public AdAppInfo(JSONObject json) {
        this.packageName = json.optString("packageName");
        this.jumpType = json.optInt("jumpType");
        this.buttonJumpType = json.optInt("buttonJumpType");
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * For a click anywhere but the action button.
     */
    public int getJumpType() {
        return jumpType;
    }

    public int getButtonJumpType() {
        return buttonJumpType;
    }
}
