/*
 * Shared listener plumbing for interstitial ads: subclasses load and show, then call these notify
 * methods, which forward to the listener only when one is set. Exposure and the CLICK event are
 * reported once per AdItem through its report state. A failure is delivered once until the next
 * dismissal.
 */
package com.vivo.ad.interstitial;

import android.app.Activity;

import com.vivo.ad.BaseAd;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.model.AdReport.EventType;

/**
 * 处理插屏广告公共的事件
 */
public abstract class InterstitialAdBase extends BaseAd {
    private boolean hasReported;

    /**
     * Set by notifyError so that only the first failure reaches the listener; notifyDismissed
     * clears it.
     */
    private boolean errorReported;
    protected InterstitialAdListener listener;
    protected AdItem currentAd;

    //主动发起广告
    public abstract void startLoad();

    //主动展示广告
    public abstract void show();

    public InterstitialAdBase(Activity context, InterstitialAdParams params, InterstitialAdListener listener) {
        super(context,params);
        this.hasReported = false;
        this.errorReported = false;
        this.listener = listener;
    }

    protected void notifyReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    protected void notifyShown(AdItem ad) {
        if (listener != null) {
            // The flag is set before tracking, so a second onShow for the same AdItem skips
            // tracking, the SHOW report and onAdExposure. With no listener, nothing is tracked at
            // all.
            if (!ad.getReportState().isShowReported()) {
                ad.getReportState().setShowReported(true);
                trackShow(ad);
                reportEvent(ad, EventType.SHOW);
                listener.onAdExposure();
            }
        }
    }

    /**
     * trackClick and onAdClick fire on every click, but the CLICK event only on the first one.
     * The click action runs even with no listener.
     */
    protected void handleClick(final AdItem ad, int x, int y,boolean isPackageDownload) {
        if (listener != null) {
            trackClick(ad,isPackageDownload);
            if (!ad.getReportState().isClickReported()) {
                reportEventAt(ad, EventType.CLICK, x, y);
                ad.getReportState().setClickReported(true);
            }
            listener.onAdClick();
        }
        handleClick(ad, isPackageDownload);
    }

    protected void notifyError(AdError error) {
        if (listener != null && !errorReported) {
            errorReported = true;
            listener.onAdFailed(error);
        }
    }
    protected void notifyOpened() {
        if (listener != null) {
            listener.onAdShow();
        }
    }
    /**
     * Clears the error flag before the close callback, so a failure after this dismissal is
     * delivered again.
     */
    protected void notifyDismissed() {
        resetErrorFlag();
        if (listener != null) {
            listener.onAdClose();
        }
    }
    protected void resetErrorFlag() {
        errorReported = false;
    }

    @Override
    protected String getAdTypeCode() {
        return "1";
    }
}
