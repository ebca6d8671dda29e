/*
 * Four Callable tasks that each wrap one network round trip: fetching the ad list, downloading an
 * ad's image material, downloading a mark logo and fetching a strategy. The ad and strategy tasks
 * put form parameters into a ParserRequest and run it through RequestExecutor, whose doRequest
 * result is the parsed object. The material and logo tasks first ask DiskCache what is missing,
 * download through ImageRequest and register each saved URL with addEntry. Every task reports
 * through its optional callback on the thread that runs call() and also returns the outcome, so it
 * works from an executor or called directly.
 */
package com.vivo.mobilead.request;

import android.text.TextUtils;

import com.vivo.ad.cache.DiskCache;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem;
import com.vivo.mobilead.model.ServerUrls;
import com.vivo.mobilead.model.Strategy;
import com.vivo.mobilead.parser.AdParser;
import com.vivo.mobilead.parser.StrategyParser;
import com.vivo.mobilead.util.DeviceInfo;
import com.vivo.mobilead.util.VADLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class AdRequests {

    /**
     * Receives either the list produced by AdParser or the code and message of the
     * RequestException that ended AdRequest.execute.
     */
    public interface AdListListener {
        void onFail(int errorCode, String errorMsg);

        void onSuccess(List<AdItem> list);
    }

    public interface LogoCallback {
        void onError(AdError adError);

        void onSuccess();
    }

    public interface MaterialsCallback {
        void onError(AdError adError, long costTime);

        void onSuccess(AdItem ad);
    }

    public interface StrategyListener {
        void onFail(int errorCode, String errorMsg);

        void onGet(Strategy strategy);
    }

    /**
     * Posts positionId, h5GameId, ua and appInstallStatus to ServerUrls.AD_URL and parses the
     * reply with AdParser.
     */
    public static class AdRequest implements Callable {
        private AdListListener listener;
        private ParserRequest request;
        private final String tag = "ADRequest";

        @Override
        public Object call() {
            return execute();
        }

        public AdRequest(String positionId, String h5GameId, String appInstallStatus,
                         AdListListener adListListener) {
            this.listener = adListListener;
            HashMap hashMap = new HashMap();
            hashMap.put("positionId", positionId);
            // A null or empty h5GameId is sent as an empty string, so the key is always put into
            // the parameter map.
            String gameId = "";
            if (!TextUtils.isEmpty(h5GameId)) {
                gameId = h5GameId;
            }
            hashMap.put("h5GameId", gameId);
            hashMap.put("ua", DeviceInfo.getUserAgent());
            hashMap.put("appInstallStatus", appInstallStatus);
            // Method 2 makes RequestExecutor send the map as a URL-encoded POST body; the null
            // argument is the listener.
            this.request = new ParserRequest(2, ServerUrls.AD_URL, hashMap, null, new AdParser());
        }

        /**
         * Runs synchronously on the calling thread; a RequestException is not rethrown but becomes
         * an onFail call plus a null return.
         */
        public List<AdItem> execute() {
            RequestExecutor requestExecutor = new RequestExecutor(this.request);
            try {
                // Whatever AdParser returns, an empty list included, is handed to onSuccess.
                List<AdItem> list = (List) requestExecutor.doRequest();
                if (this.listener != null) {
                    this.listener.onSuccess(list);
                }
                return list;
            } catch (RequestException e) {
                if (this.listener != null) {
                    this.listener.onFail(e.getErrorCode(), e.getErrorMsg());
                    return null;
                }
                return null;
            }
        }
    }

    /**
     * Makes sure each image URL of an ad's material is on disk before reporting the ad ready;
     * returns 0 on success and 1 on failure.
     */
    public static class MaterialsRequest implements Callable {
        private AdItem ad;
        private MaterialsCallback callback;
        private final String tag = "ADMaterialsRequest";

        @Override
        public Object call() {
            return execute();
        }

        public MaterialsRequest(AdItem ad, MaterialsCallback materialsCallback) {
            this.ad = ad;
            this.callback = materialsCallback;
        }

        public Integer execute() {
            // An ad without material or image URLs fails at once with code 105 and a cost of 0,
            // before timing starts.
            if (ad != null && ad.getMaterial() != null && this.ad.getMaterial().getImageUrls() != null && this.ad.getMaterial().getImageUrls().size() != 0) {
                long currentTimeMillis = System.currentTimeMillis();
                // When DiskCache has every URL, nothing is downloaded and the ad is reported ready
                // immediately.
                if (!DiskCache.getInstance().hasMissingUrls(this.ad.getMaterial())) {
                    if (this.callback != null) {
                        this.callback.onSuccess(this.ad);
                    }
                    return 0;
                }
                // Once any URL is missing, the loop downloads all URLs in list order, cached ones
                // too, each saved under hashKey(url) with the ad id as tag. Example: with three
                // URLs where the second fails, the first is saved and registered, the third is
                // never tried, and onError gets the milliseconds elapsed.
                for (String str : this.ad.getMaterial().getImageUrls()) {
                    RequestExecutor requestExecutor = new RequestExecutor(new ImageRequest(str, DiskCache.getInstance().hashKey(str), this.ad.getAdId(), null));
                    try {
                        requestExecutor.executeWithRetry(4);
                        // The entry is registered only after the file is in the material
                        // directory, so a failed download leaves no cache record.
                        DiskCache.getInstance().addEntry(str);
                    } catch (RequestException e) {
                        if (this.callback != null) {
                            this.callback.onError(new AdError(105, e.getErrorMsg()), System.currentTimeMillis() - currentTimeMillis);
                        }
                        return 1;
                    }
                }
                if (this.callback != null) {
                    this.callback.onSuccess(this.ad);
                }
                return 0;
            }
            if (this.callback != null) {
                this.callback.onError(new AdError(105, "load md param null"), 0L);
            }
            return 1;
        }
    }

    /**
     * Downloads an ad's mark logo into the material cache unless DiskCache already has it; 0 means
     * ready, 1 means error 109.
     */
    public static class LogoRequest implements Callable {
        private String adId;
        private LogoCallback callback;
        private String logoUrl;
        private final String tag = "ADMarkLogoRequest";

        @Override
        public Object call() {
            return execute();
        }

        public LogoRequest(String adId, String logoUrl, LogoCallback logoCallback) {
            this.adId = adId;
            this.logoUrl = logoUrl;
            this.callback = logoCallback;
        }

        public Integer execute() {
            if (this.logoUrl == null) {
                if (this.callback != null) {
                    this.callback.onError(new AdError(109, "load logo url is null"));
                }
                return 1;
            }
            boolean needDownload = DiskCache.getInstance().isMissing(this.logoUrl);
            VADLog.i("ADMarkLogoRequest", "ad mark logo is need download : " + needDownload);
            if (!needDownload) {
                if (this.callback != null) {
                    this.callback.onSuccess();
                }
                return 0;
            }
            RequestExecutor requestExecutor = new RequestExecutor(new ImageRequest(this.logoUrl, DiskCache.getInstance().hashKey(this.logoUrl), this.adId, null));
            try {
                requestExecutor.executeWithRetry(3);
                DiskCache.getInstance().addEntry(this.logoUrl);
                if (this.callback != null) {
                    this.callback.onSuccess();
                }
                return 0;
            } catch (RequestException e) {
                if (this.callback != null) {
                    this.callback.onError(new AdError(109, e.getErrorMsg()));
                }
                return 1;
            }
        }
    }

    /**
     * Posts mediaId to ServerUrls.STRATEGY_URL and parses the reply with StrategyParser; execute
     * passes the Strategy to onGet, or the error to onFail and returns null.
     */
    public static class StrategyRequest implements Callable {
        private StrategyListener listener;
        private ParserRequest request;
        private final String tag = "StrategyRequest";

        @Override
        public Object call() {
            return execute();
        }

        public StrategyRequest(String mediaId, StrategyListener strategyListener) {
            this.listener = strategyListener;
            HashMap hashMap = new HashMap();
            hashMap.put("mediaId", mediaId);
            this.request = new ParserRequest(2, ServerUrls.STRATEGY_URL, hashMap, null, new StrategyParser());
        }

        public Strategy execute() {
            RequestExecutor requestExecutor = new RequestExecutor(this.request);
            try {
                Strategy strategy = (Strategy) requestExecutor.doRequest();
                if (this.listener != null) {
                    this.listener.onGet(strategy);
                }
                return strategy;
            } catch (RequestException e) {
                if (this.listener != null) {
                    this.listener.onFail(e.getErrorCode(), e.getErrorMsg());
                }
                return null;
            }
        }
    }
}
