package com.vivo.ad.model;

import org.json.JSONObject;

/**
 * Mode 1 shows the action button on an image style interstitial too.
 */
public class StyleConfig {
    private final int mode;

    public StyleConfig(JSONObject json) {
        // A missing mode reads as 0, so the mode 1 behavior never applies.
        this.mode = json.optInt("mode");
    }

    public int getMode() {
        return mode;
    }
}
