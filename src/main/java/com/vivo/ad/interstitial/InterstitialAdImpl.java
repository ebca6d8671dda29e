/*
 * Loads one interstitial ad, queues it once its materials are downloaded, and shows it in a dialog
 * on request. onFetchSuccess keeps only the first returned item, waits for loadMaterials, then
 * adds it to pendingAds and signals ready. The ad-mark logo downloads alongside without affecting
 * readiness. show takes the oldest queued ad, decodes its first image from the material cache and
 * wires dialog callbacks for clicks, exposure and close. Every failure goes through
 * onFetchFailure, which signals ready instead of an error while any ad is still queued.
 */
package com.vivo.ad.interstitial;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdMaterial;
import com.vivo.ad.model.AdAppInfo;
import com.vivo.ad.model.StyleConfig;
import com.vivo.ad.widget.AdActionButton;
import com.vivo.ad.widget.OnADWidgetClickListener;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.model.AdReport.EventType;
import com.vivo.mobilead.request.AdRequests.LogoCallback;
import com.vivo.mobilead.request.AdRequests.MaterialsCallback;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.MainHandler;
import com.vivo.mobilead.util.CacheFileUtils;
import com.vivo.mobilead.util.AdCheckUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAdImpl extends InterstitialAdBase {

    private static final String TAG = "InterstitialAdImp";

    /**
     * Ads whose materials finished loading, oldest first. show consumes index 0, and the
     * synchronized wrapper covers each single list call.
     */
    private List<AdItem> pendingAds;
    private InterstitialDialog dialog;
    /**
     * Kept so that isFinishing can be checked before the dialog is shown.
     */
    private Activity activity;

    public InterstitialAdImpl(Activity context, InterstitialAdParams params, InterstitialAdListener listener) {
        super(context, params,listener);
        this.pendingAds = Collections.synchronizedList(new ArrayList<AdItem>());
        activity = context;
    }

    @Override
    public void startLoad() {
        loadAd();
    }

    @Override
    public void show() {
        // Only one dialog is shown at a time; calling show again while one is visible leaves the
        // queue untouched.
        if (dialog != null && dialog.isShowing()) {
            VADLog.e(TAG, "InterstitialAd is showing");
            return;
        }

        if (pendingAds.size() == 0) {
            VADLog.e(TAG, "showAd must be in onADReceive");
            return;
        }
        // The ad leaves the queue before its image is decoded, so a failed decode drops it. If
        // another ad is still queued, onFetchFailure then signals ready; otherwise it reports
        // error 105.
        currentAd = pendingAds.remove(0);
        final AdMaterial materials = currentAd.getMaterial();

        InterstitialViewData viewData = new InterstitialViewData();
        // limitText caps the title at 8 and the summary at 15.
        viewData.setTitle(limitText(materials.getTitle(), 8));
        viewData.setSummary(limitText(materials.getSummary(), 15));
        viewData.setImageStyle(currentAd.isImageStyle());
        viewData.setDisplayType(currentAd.getDisplayType());
        viewData.setAdText(currentAd.getAdText());
        viewData.setAdMarkUrl(currentAd.getAdLogo());
        viewData.setSourceText(currentAd.getSourceText());
        AdAppInfo appInfo = currentAd.getAppInfo();
        boolean installed = appInfo != null && AdCheckUtils.isAppInstalled(context, appInfo.getPackageName());
        StyleConfig styleConfig=currentAd.getStyleConfig();
        // Styling is enabled only when a style config exists and its mode equals 1.
        boolean styleEnabled=styleConfig!=null&& 1 == styleConfig.getMode();
        viewData.setStyleEnabled(styleEnabled);
        viewData.setAdStyle(currentAd.getAdStyle());
        // Only the first image URL is used; decodeFile returns null when the cached file is absent
        // or cannot be decoded.
        Bitmap imgAd = BitmapFactory.decodeFile(CacheFileUtils.getMaterialFilePath(materials.getImageUrls().get(0)));
        if (imgAd == null) {
            onFetchFailure(new AdError(105, "the ad material is null", currentAd.getRequestId()));
            return;
                  }
        // Image-style ads with ad style 20 fill the large-bitmap slot; every other case uses the
        // normal image slot.
        if (currentAd.isImageStyle()) {
            if (currentAd.getAdStyle()==20){
                viewData.setLargeBitmap(imgAd);

            }else{
            viewData.setImageBitmap(imgAd);
            }
        } else {
            viewData.setImageBitmap(imgAd);
        }
       dialog = new InterstitialDialog(context, installed, viewData, new OnADWidgetClickListener() {
            @Override
            public void onADWidgetClick(View view, int x, int y,boolean isPackageDownload) {
                VADLog.e(TAG, "getClickAreaDldtype())" + view.toString());
                boolean isjumpByPackage=isPackageDownload;
                // With app info, the incoming flag is dropped and recomputed. The action button
                // follows getButtonJumpType and any other view follows getJumpType, where 1
                // means package download. Without app info the caller's flag is kept.
                if (currentAd.getAppInfo()!=null){
                    isjumpByPackage=false;
                    if (view instanceof AdActionButton){
                        if(currentAd.getAppInfo().getButtonJumpType()==1){
                         isjumpByPackage=true;
                        }
                    }else{
                        if(currentAd.getAppInfo().getJumpType()==1){
                            isjumpByPackage=true;
                        }
                    }
                }
                isPackageDownload=isjumpByPackage;
                VADLog.e(TAG, "getClickAreaDldtype())" + isPackageDownload);
            handleClick(currentAd, x, y,isPackageDownload);
        }
        });
        // Closing tracks the close with 0 and clears the error flag through notifyDismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                VADLog.d(TAG, "AD Dialog Dismiss");
                trackClose(currentAd, 0);
                notifyDismissed();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Exposure is reported once per ad, while notifyOpened fires onAdShow on every
                // show.
                notifyShown(currentAd);
                notifyOpened();
            }
        });
        // The dialog is always built, but it is shown only while the activity is not finishing.
        if (null != activity && !activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onFetchSuccess(final List<AdItem> list) {
        VADLog.i(TAG, "===fetchADSuccess===");
        if (list == null || list.size() == 0) {
            onFetchFailure(new AdError(108, "result ad list is null"));
            return;
        }

        // Only the first item is used; any others in the list are dropped.
        final AdItem ad = list.get(0);

        loadMaterials(ad, new MaterialsCallback() {
            @Override
            public void onSuccess(AdItem ad) {
                // The ad is queued before notifyReady, so a show call made from onAdReady finds
                // it.
                pendingAds.add(ad);
                reportEvent(ad, EventType.LOADED);
                reportLoadResult(ad, 1);
                notifyReady();
            }

            @Override
            public void onError(AdError adError, long costTime) {
                onFetchFailure(createMaterialError(ad, adError));
            }
        });
        // 下载广告标识
        VADLog.i(TAG, "is need fetch ad mark logo " + !TextUtils.isEmpty(ad.getAdLogo()));
        // The logo download runs independently; its failure is only logged and does not block
        // readiness.
        if (ad != null && !TextUtils.isEmpty(ad.getAdLogo())) {
            loadAdMarkLogo(ad, new LogoCallback() {
                @Override
                public void onSuccess() {
                    VADLog.i(TAG, "interstitial ad download ad mark logo success");
                }

                @Override
                public void onError(AdError adError) {
                    VADLog.i(TAG, "interstitial ad download ad mark logo failed error code : " + adError.getErrorCode());
                    VADLog.i(TAG, "interstitial ad download ad mark logo failed error msg : " + adError.getErrorMsg());
                }
            });
        }
    }

    @Override
    protected void onFetchFailure(final AdError error) {
        // A failure while an ad is still queued becomes a ready signal, so the caller can still
        // show that ad.
        if (pendingAds != null && pendingAds.size() > 0) {
          notifyReady();
            return;
         }
        reportFetchError(error);
        // The error is posted to the main handler. notifyError delivers it only if no failure has
        // been delivered since the last dismissal.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyError(error);
            }
        });
    }

    @Override
    protected int getAdType() {
        return 4;
    }
}
