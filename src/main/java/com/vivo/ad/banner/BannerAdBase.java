/*
 * Base for banner ads that passes ad events to a BannerAdListener and to the inherited tracking
 * and reporting calls. Failure notices reach the listener once until a subclass clears the latch,
 * and per-item report state limits show and click events to once each. Subclasses supply the view,
 * the refresh setter and destroy, which reportClose always ends with.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.view.View;

import com.vivo.ad.model.AdError;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.model.AdReport;

public abstract class BannerAdBase extends com.vivo.ad.BaseAd {
    /**
     * BannerAdImpl.destroy sets this to null, after which every method here skips its listener
     * calls.
     */
    protected BannerAdListener listener;
    protected boolean autoRefresh = true;
    /**
     * Latch so onAdFailed fires once per round; a call made while the listener is null leaves it
     * clear.
     */
    private boolean errorReported = false;

    public BannerAdBase(final Activity act, final BannerAdParams params,
                        final BannerAdListener listener) {
        super(act, params);
        this.listener = listener;
    }

    public abstract View getView();

    public abstract void setRefreshInterval(int interval);

    public abstract void destroy();

    @Override
    protected String getAdTypeCode() {
        return "2";
    }

    public void notifySuccess() {
        if (this.listener != null) {
            this.listener.onAdReady();
        }
    }

    public void notifyFailure(AdError error) {
        if (listener != null && !errorReported) {
            errorReported = true;
            listener.onAdFailed(error);
        }
    }

    /**
     * The item's flag is set before tracking, so each item is tracked and announced at most once;
     * a null listener or item skips all of it, flag included.
     */
    public void reportShow(com.vivo.ad.model.AdItem adModel) {
        if (listener != null && adModel != null) {
            if (!adModel.getReportState().isShowReported()) {
                adModel.getReportState().setShowReported(true);
                trackShow(adModel);
                reportEvent(adModel, AdReport.EventType.SHOW);
                listener.onAdShow();
            }
        }
    }

    /**
     * Tracking and onAdClick run on every click, the click event only on the first per item;
     * handleClick runs even when listener or item is null.
     */
    public void reportClick(com.vivo.ad.model.AdItem adModel, int x, int y, boolean isPackageDownload) {
        if (listener != null && adModel != null) {
            trackClick(adModel, isPackageDownload);
            if (!adModel.getReportState().isClickReported()) {
                reportEventAt(adModel, AdReport.EventType.CLICK, x, y);
                adModel.getReportState().setClickReported(true);
            }
            listener.onAdClick();
        }
        handleClick(adModel, isPackageDownload);
    }

    /**
     * destroy runs even with no listener, so a repeated close still tears down.
     */
    public void reportClose(com.vivo.ad.model.AdItem adModel) {
        if (listener != null && adModel != null) {
            trackClose(adModel, 0);
            listener.onAdClose();
        }
        destroy();
    }

    /**
     * Called at the start of each refresh round so that round can report one failure.
     */
    protected void resetErrorFlag() {
        this.errorReported = false;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
