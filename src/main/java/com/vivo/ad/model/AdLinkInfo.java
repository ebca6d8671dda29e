package com.vivo.ad.model;

import org.json.JSONObject;

/**
 * Where a click leads. Link type 1 opens the link even when the app is installed.
 */
public class AdLinkInfo {
    private final int linkType;
    private final String url;

    public AdLinkInfo(JSONObject json) {
        this.linkType = json.optInt("linkType");
        // The url is null when absent, and handleClick then treats the ad as having no link.
        this.url = json.optString("url", null);
    }

    public int getLinkType() {
        return linkType;
    }

    public String getUrl() {
        return url;
    }
}
