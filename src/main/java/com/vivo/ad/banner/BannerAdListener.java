package com.vivo.ad.banner;

import com.vivo.ad.model.AdError;

/**
 * What a banner tells the game, on the main thread.
 */
public interface BannerAdListener {
    void onAdReady();

    /**
     * error.toString() shows the code and message but never the request id.
     */
    void onAdFailed(AdError error);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
