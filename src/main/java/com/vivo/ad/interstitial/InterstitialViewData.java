package com.vivo.ad.interstitial;

import android.graphics.Bitmap;

/**
 * What the interstitial dialog shows of one ad.
 */
public class InterstitialViewData {
    /**
     * The fields are package-private because InterstitialDialog reads them directly. The setters
     * are for callers outside the package.
     */
    String title;
    String summary;
    boolean imageStyle;
    int displayType;
    String adText;
    String adMarkUrl;
    String sourceText;
    boolean styleEnabled;
    int adStyle;
    Bitmap largeBitmap;
    Bitmap imageBitmap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * When true, hides the title and summary, and the button too unless styleEnabled is set.
     */
    public void setImageStyle(boolean imageStyle) {
        this.imageStyle = imageStyle;
    }

    /**
     * 2 fills the screen.
     */
    public void setDisplayType(int displayType) {
        // Any other value keeps the dialog's default window size.
        this.displayType = displayType;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setAdMarkUrl(String adMarkUrl) {
        this.adMarkUrl = adMarkUrl;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    /**
     * Shows the action button on an image style ad too.
     */
    public void setStyleEnabled(boolean styleEnabled) {
        this.styleEnabled = styleEnabled;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    /**
     * Shown instead of the image bitmap when set.
     */
    public void setLargeBitmap(Bitmap largeBitmap) {
        this.largeBitmap = largeBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
