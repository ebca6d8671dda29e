package com.vivo.ad.interstitial;

import com.vivo.ad.model.AdError;

/**
 * What an interstitial tells the game, on the main thread.
 */
public interface InterstitialAdListener {
    void onAdReady();

    /**
     * error.toString() shows the code and message but never the request id.
     */
    void onAdFailed(AdError error);

    void onAdShow();

    void onAdExposure();

    void onAdClick();

    void onAdClose();
}
