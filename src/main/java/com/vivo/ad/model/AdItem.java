/*
 * Reads one ad from its JSON object, once, in the constructor, into final fields. The request id
 * comes from the caller, not from the JSON. Nested objects become AdMaterial, AdAppInfo,
 * AdLinkInfo and StyleConfig when present, and null otherwise. Only ReportState can change after
 * construction, holding the show and click flags that callers set.
 */
package com.vivo.ad.model;

import org.json.JSONObject;

/**
 * One ad of the server's answer, read from its JSON object.
 */
public class AdItem {
    private final String adId;
    private final String requestId;
    private final int adStyle;
    private final int adInteractionType;
    private final int displayType;
    private final boolean richStyle;
    private final boolean imageStyle;
    private final String adLogo;
    private final String adText;
    private final String adTag;
    private final String sourceText;
    private final AdMaterial material;
    private final AdAppInfo appInfo;
    private final AdLinkInfo linkInfo;
    private final StyleConfig styleConfig;
    /**
     * Created fresh for each ad and never replaced, so its flags live exactly as long as this
     * AdItem. An AdItem built from a new answer starts with nothing reported.
     */
    private final ReportState reportState = new ReportState();

    public AdItem(JSONObject json, String requestId) {
        // optString without a default gives an empty string for a missing key, so adId is never
        // null. The texts read below pass null as the default and stay null when absent.
        this.adId = json.optString("adId");
        this.requestId = requestId;
        // Missing numeric and boolean keys read as 0 and false.
        this.adStyle = json.optInt("adStyle");
        // The JSON key is interactionType, not adInteractionType.
        this.adInteractionType = json.optInt("interactionType");
        this.displayType = json.optInt("displayType");
        this.richStyle = json.optBoolean("richStyle");
        this.imageStyle = json.optBoolean("imageStyle");
        this.adLogo = json.optString("adLogo", null);
        this.adText = json.optString("adText", null);
        this.adTag = json.optString("adTag", null);
        this.sourceText = json.optString("sourceText", null);
        // Each nested object is optional, so callers must null-check these getters, as
        // BaseAd.handleClick does for appInfo and linkInfo.
        JSONObject obj = json.optJSONObject("material");
        this.material = obj == null ? null : new AdMaterial(obj);
        obj = json.optJSONObject("appInfo");
        this.appInfo = obj == null ? null : new AdAppInfo(obj);
        obj = json.optJSONObject("linkInfo");
        this.linkInfo = obj == null ? null : new AdLinkInfo(obj);
        obj = json.optJSONObject("styleConfig");
        this.styleConfig = obj == null ? null : new StyleConfig(obj);
    }

    public String getAdId() {
        return adId;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public int getAdInteractionType() {
        return adInteractionType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean isRichStyle() {
        return richStyle;
    }

    public boolean isImageStyle() {
        return imageStyle;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public String getAdText() {
        return adText;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getSourceText() {
        return sourceText;
    }

    public AdMaterial getMaterial() {
        return material;
    }

    public AdAppInfo getAppInfo() {
        return appInfo;
    }

    public AdLinkInfo getLinkInfo() {
        return linkInfo;
    }

    public StyleConfig getStyleConfig() {
        return styleConfig;
    }

    public ReportState getReportState() {
        return reportState;
    }

    /**
     * Whether this ad's show and click have been reported yet.
     */
    public static class ReportState {
        /**
         * Both flags start false and change only through their setters.
         */
        private boolean showReported;
        private boolean clickReported;

        public boolean isShowReported() {
            return showReported;
        }

        public void setShowReported(boolean showReported) {
            this.showReported = showReported;
        }

        public boolean isClickReported() {
            return clickReported;
        }

        public void setClickReported(boolean clickReported) {
            this.clickReported = clickReported;
        }
    }
}
