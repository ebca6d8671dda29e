/*
 * Holds an ad's title, summary and picture URLs, read from its material JSON object.
 */
package com.vivo.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts and pictures of an ad.
 */
public class AdMaterial {
    private final String title;
    private final String summary;
    private final List<String> imageUrls = new ArrayList<>();

    public AdMaterial(JSONObject json) {
        this.title = json.optString("title");
        this.summary = json.optString("summary");
        JSONArray urls = json.optJSONArray("imageUrls");
        // A missing imageUrls array leaves the list empty rather than null.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            imageUrls.add(urls.optString(i));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns the live list itself, so any change a caller makes shows up in this material.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }
}
