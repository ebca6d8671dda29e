package com.vivo.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ad.model.AdAppInfo;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.mobilead.model.AdReport;
import com.vivo.mobilead.model.BaseAdParams;
import com.vivo.mobilead.model.ServerUrls;
import com.vivo.mobilead.request.AdRequests;
import com.vivo.mobilead.request.ParserRequest;
import com.vivo.mobilead.request.RequestException;
import com.vivo.mobilead.request.RequestExecutor;
import com.vivo.mobilead.util.AdCheckUtils;
import com.vivo.mobilead.util.MainHandler;
import com.vivo.mobilead.util.ThreadUtils;
import com.vivo.mobilead.util.VADLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What both ads share: loading ads and their materials off the main thread, reporting to the
 * server, and acting on a click.
 */
public abstract class BaseAd {
    private static final String TAG = "BaseAd";

    protected Activity context;
    private final BaseAdParams params;

    public BaseAd(Activity context, BaseAdParams params) {
        this.context = context;
        this.params = params;
    }

    /**
     * The ad kind as the reports name it.
     */
    protected abstract String getAdTypeCode();

    /**
     * The ad kind as a number, sent beside getAdTypeCode in every report.
     */
    protected abstract int getAdType();

    protected abstract void onFetchSuccess(List<AdItem> list);

    protected abstract void onFetchFailure(AdError error);

    /**
     * Requests ads for the position; the result reaches onFetchSuccess or onFetchFailure on the
     * main thread.
     */
    protected void loadAd() {
        // The request runs on a pool thread. Both outcomes are posted back, so onFetchSuccess and
        // onFetchFailure run on the main thread and may touch views.
        ThreadUtils.submit(new AdRequests.AdRequest(params.getPositionId(), null, "", new AdRequests.AdListListener() {
            @Override
            public void onSuccess(final List<AdItem> list) {
                MainHandler.getInstance().post(() -> onFetchSuccess(list));
            }

            @Override
            public void onFail(int code, String msg) {
                // The error is built on the worker thread, and the main thread only receives it.
                final AdError error = new AdError(code, msg);
                MainHandler.getInstance().post(() -> onFetchFailure(error));
            }
        }));
    }

    /**
     * Downloads the ad's pictures; the callback runs on the main thread.
     */
    protected void loadMaterials(AdItem ad, final AdRequests.MaterialsCallback callback) {
        // Wraps the caller's callback so that both of its methods run on the main thread.
        ThreadUtils.submit(new AdRequests.MaterialsRequest(ad, new AdRequests.MaterialsCallback() {
            @Override
            public void onSuccess(final AdItem item) {
                MainHandler.getInstance().post(() -> callback.onSuccess(item));
            }

            @Override
            public void onError(final AdError adError, final long costTime) {
                MainHandler.getInstance().post(() -> callback.onError(adError, costTime));
            }
        }));
    }

    protected void loadAdMarkLogo(AdItem ad, AdRequests.LogoCallback callback) {
        // Unlike the other loads, the callback is passed on unwrapped, so it runs on whatever
        // thread LogoRequest calls it from.
        ThreadUtils.submit(new AdRequests.LogoRequest(ad.getAdId(), ad.getAdLogo(), callback));
    }

    protected void reportEvent(AdItem ad, AdReport.EventType type) {
        report(type.name(), ad);
    }

    /**
     * x and y are the raw screen point of the touch-down.
     */
    protected void reportEventAt(AdItem ad, AdReport.EventType type, int x, int y) {
        report(type.name(), ad, "x", String.valueOf(x), "y", String.valueOf(y));
    }

    protected void reportLoadResult(AdItem ad, int result) {
        report("LOAD_RESULT", ad, "result", String.valueOf(result));
    }

    /**
     * There is no ad here, so no adId is sent. A null request id in the error is dropped rather
     * than sent.
     */
    protected void reportFetchError(AdError error) {
        report("FETCH_ERROR", null, "requestId", error.getRequestId(),
                "errorCode", String.valueOf(error.getErrorCode()), "errorMsg", error.getErrorMsg());
    }

    protected void trackShow(AdItem ad) {
        report("TRACK_SHOW", ad);
    }

    protected void trackClick(AdItem ad, boolean isPackageDownload) {
        report("TRACK_CLICK", ad, "flag", String.valueOf(isPackageDownload));
    }

    protected void trackClose(AdItem ad, int closeType) {
        report("TRACK_CLOSE", ad, "closeType", String.valueOf(closeType));
    }

    /**
     * Posts one report off the main thread; a report that fails is only logged.
     */
    private void report(String event, AdItem ad, String... keysAndValues) {
        // The fixed fields go in first, so an extra pair with the same key overwrites them.
        final Map<String, String> form = new HashMap<>();
        form.put("event", event);
        form.put("positionId", params.getPositionId());
        form.put("adTypeCode", getAdTypeCode());
        form.put("adType", String.valueOf(getAdType()));
        if (ad != null) {
            form.put("adId", ad.getAdId());
            form.put("requestId", ad.getRequestId());
        }
        // Reads the extras two at a time. A trailing key with no value is dropped, and so is a
        // pair whose value is null. For example, ("x", "5", "y") sends only x=5.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                form.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // The form is complete before it is handed to the pool and is not touched afterwards.
        ThreadUtils.execute(() -> {
            try {
                new RequestExecutor(new ParserRequest<>(2, ServerUrls.REPORT_URL, form, null, body -> body)).doRequest();
            } catch (RequestException e) {
                // The report is not retried. A failed report is lost apart from this log line.
                VADLog.w(TAG, "report " + event + " failed: " + e.getErrorCode());
            }
        });
    }

    /**
     * Opens the installed app unless the ad's link type is 1, else the app's store page when
     * isPackageDownload is set, else the ad's link.
     */
    protected void handleClick(AdItem ad, boolean isPackageDownload) {
        if (ad == null) {
            return;
        }
        AdAppInfo app = ad.getAppInfo();
        AdLinkInfo link = ad.getLinkInfo();
        Intent intent = null;
        // An installed app is opened unless link type 1 forces the link. Example: app installed,
        // link type 1 and isPackageDownload set leads to the store page.
        if (app != null && AdCheckUtils.isAppInstalled(context, app.getPackageName())
                && (link == null || link.getLinkType() != 1)) {
            // If the package has no launch activity, this returns null and nothing opens. There is
            // no fallback to the link.
            intent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (app != null && isPackageDownload) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        } else if (link != null && !TextUtils.isEmpty(link.getUrl())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
        }
        // When no branch applies, the click does nothing.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The material error, with the ad's request id.
     */
    protected AdError createMaterialError(AdItem ad, AdError error) {
        // ad must not be null here. createFetchError checks for that.
        return new AdError(error.getErrorCode(), error.getErrorMsg(), ad.getRequestId());
    }

    /**
     * The fetch error, with the ad's request id when there is an ad.
     */
    protected AdError createFetchError(AdItem ad, AdError error) {
        return ad == null ? error : createMaterialError(ad, error);
    }

    /**
     * The text cut to at most max characters.
     */
    protected String limitText(String text, int max) {
        // Example: limitText("abcdef", 4) gives "abcd". Null comes back as null.
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }
}
