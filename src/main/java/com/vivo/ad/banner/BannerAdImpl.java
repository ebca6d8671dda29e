/*
 * Builds a banner view in code, loads an ad when the view is attached and refreshes it on a shared
 * handler. A load goes from loadAd to onFetchSuccess, then loadMaterials, which stores the item,
 * notifies the listener, lays out one of two styles, reports the show and schedules the next
 * refresh. Each failure goes through onFetchFailure, which reports, notifies once per round and
 * reschedules. refreshRunnable reloads when the view is shown and auto refresh is on, and
 * otherwise checks again after five seconds. The close button, detaching and destroy set closed,
 * which ends the loop and makes late results get dropped.
 */
package com.vivo.ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.vivo.ad.widget.AdContainerLayout;
import com.vivo.ad.widget.RoundImageView;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.request.AdRequests.LogoCallback;
import com.vivo.mobilead.request.AdRequests.MaterialsCallback;
import com.vivo.mobilead.model.AdReport;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.HandlerManager;
import com.vivo.mobilead.util.CacheFileUtils;
import com.vivo.mobilead.util.CommonUtil;
import com.vivo.mobilead.util.AdMarkUtil;

import java.util.List;

public class BannerAdImpl extends BannerAdBase implements com.vivo.ad.widget.OnADWidgetClickListener {

    /**
     * Generated once per class and shared by all instances; the title and description place
     * themselves against these ids.
     */
    private static final int iconViewId = CommonUtil.generateViewId();
    private static final int actionViewId = CommonUtil.generateViewId();
    private AdContainerLayout rootLayout;
    private ImageView closeButton;
    private RoundImageView iconView;
    private TextView titleView;
    private TextView descView;
    private com.vivo.ad.widget.AdActionButton actionButton;
    private com.vivo.ad.widget.AdImageView imageView;
    private LinearLayout tagLayout;
    /**
     * The item on screen; null until the first load whose materials arrive, and set before
     * rendering because the layout, logo and show methods read it.
     */
    private com.vivo.ad.model.AdItem adModel;
    /**
     * Not changed in this class, so every layout shows the close button.
     */
    private boolean showClose = true;
    /**
     * Refresh period in seconds; applyRefreshInterval and setRefreshInterval only raise it, never
     * lower it.
     */
    private int defaultInterval = com.vivo.mobilead.manager.ConfigManager.getInstance().getDefaultRefreshInterval();
    /**
     * Set by the close button and destroy; the runnable, the material callback and onFetchFailure
     * all check it.
     */
    private boolean closed = false;
    /**
     * Delay in seconds for scheduleRefresh: defaultInterval after a visible round, 5 after a
     * hidden one, and it stays 5 until a visible round resets it.
     */
    private int currentInterval = com.vivo.mobilead.manager.ConfigManager.getInstance().getDefaultRefreshInterval();

    /**
     * One instance is posted every time, so removeCallbacks can find and clear it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (closed) {
                VADLog.d("BannerAdImp", "ad is closed, stop looper!");
                return;
            }

            resetErrorFlag();

            // The reload branch schedules nothing itself: the next post comes from the success or
            // failure path. With a default of 30, a visible tick reloads and posts again 30000 ms
            // after the result; a hidden tick checks again after 5000 ms.
            if (com.vivo.mobilead.util.AdCheckUtils.isViewShown(context, rootLayout) && autoRefresh) {
                currentInterval = defaultInterval;
                loadAd();
            } else {
                currentInterval = 5;
                scheduleRefresh();
            }
        }
    };

    /**
     * Views must exist before setupListeners attaches to rootLayout and closeButton.
     */
    public BannerAdImpl(Activity act, BannerAdParams params,
                        BannerAdListener listener) {
        super(act, params, listener);
        initViews();
        setupListeners();
        // Applied only if larger than the config default: with a default of 30, 20 keeps 30 and 60
        // becomes 60.
        applyRefreshInterval(params.getRefreshIntervalSeconds());
    }

    /**
     * Clears this banner's pending refresh before posting, so at most one refresh is queued. The
     * interval is in seconds, so 30 becomes 30000 ms.
     */
    private void scheduleRefresh() {
        HandlerManager.getInstance().getHandler().removeCallbacks(refreshRunnable);
        HandlerManager.getInstance().getHandler().postDelayed(refreshRunnable, currentInterval * 1000);
    }

    private void setupListeners() {
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Attaching loads at once and queues a fallback refresh 5000 ms later; clearing
                // first keeps a single entry.
                loadAd();
                HandlerManager.getInstance().getHandler().removeCallbacks(refreshRunnable);
                HandlerManager.getInstance().getHandler().postDelayed(refreshRunnable, 5000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching counts as a close: reportClose ends in destroy, which sets closed, so
                // later runs stop at the check.
                reportClose(adModel);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before reportClose so that callbacks still in flight are dropped.
                closed = true;
                reportClose(adModel);
            }
        });
    }

    private void initViews() {
        // The shorter screen side is used as the width, so the size is the same in either
        // orientation; the height keeps a 108:17 ratio, e.g. 1080 wide gives 170 high.
        int adWidth = Math.min(com.vivo.mobilead.util.DeviceInfo.getScreenWidth(), com.vivo.mobilead.util.DeviceInfo.getScreenHeight());
        int adHeight = (int) (adWidth * 17f / 108);
        rootLayout = new AdContainerLayout(context);
        rootLayout.setOnADWidgetClickListener(this);
        closeButton = new ImageView(context);
        iconView = new RoundImageView(context, DensityUtils.dp2px(context, 7.67f));
        titleView = new TextView(context);
        descView = new TextView(context);
        actionButton = new com.vivo.ad.widget.AdActionButton(context);
        actionButton.setOnADWidgetClickListener(this);
        imageView = new com.vivo.ad.widget.AdImageView(context);
        imageView.setOnADWidgetClickListener(this);

        //root layout
        LayoutParams rootParams = new LayoutParams(adWidth, adHeight);
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(Color.WHITE);

        //imageview for whole ad
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Fills the root and is added first, so the other children draw over it.
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParams);

        // close btn
        closeButton.setImageBitmap(AssetsTool.getBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png"));
        int imageWH = DensityUtils.dp2px(context, 17.33f);
        LayoutParams closeParams = new LayoutParams(imageWH, imageWH);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setPadding(0, 0, DensityUtils.dp2px(context, 2f), DensityUtils.dp2px(context, 2f));
        closeButton.setLayoutParams(closeParams);

        //imageview for icon image
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageWH = DensityUtils.dp2px(context, 42.67f);
        LayoutParams iconVParams = new LayoutParams(imageWH, imageWH);
        iconVParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconVParams.leftMargin = DensityUtils.dp2px(context, 20);
        iconView.setLayoutParams(iconVParams);
        // The title and description need this id for their RIGHT_OF rules.
        iconView.setId(iconViewId);

        //button
        StateListDrawable sld = new StateListDrawable();
        // The pressed state is added before the empty set because StateListDrawable uses the first
        // match, and the empty set matches every state.
        sld.addState(new int[]{android.R.attr.state_pressed}, AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_click_bg_pressed.png"));
        sld.addState(new int[]{}, AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_click_bg_normal.png"));
        actionButton.setBackgroundDrawable(sld);
        int buttonWidth = DensityUtils.dp2px(context, 83.33f);
        int buttonHeight = DensityUtils.dp2px(context, 26.67f);
        LayoutParams buttonParams = new LayoutParams(buttonWidth, buttonHeight);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonParams.rightMargin = DensityUtils.dp2px(context, 23.33f);
        actionButton.setLayoutParams(buttonParams);
        // The title and description need this id for their LEFT_OF rules.
        actionButton.setId(actionViewId);

        //tag layout
        tagLayout = new LinearLayout(context);
        LayoutParams  tagLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tagLayout.setLayoutParams(tagLayoutParams);
        // These padding values are raw pixels, not dp.
        tagLayout.setPadding(0, 5, 0, 5);
        tagLayout.setGravity(Gravity.CENTER_VERTICAL);
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        tagLayout.setBackgroundColor(Color.parseColor("#26000000"));

        //title
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.67f);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Held between the icon and the button, so long text ends in an ellipsis before reaching
        // the button.
        titleParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
        titleParams.addRule(RelativeLayout.LEFT_OF,actionViewId);
        titleParams.leftMargin = DensityUtils.dp2px(context, 6.67f);
        titleParams.topMargin = DensityUtils.dp2px(context, 11.67f);
        titleView.setLayoutParams(titleParams);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        //desc
        descView.setIncludeFontPadding(false);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.67f);
        descView.setTextColor(Color.parseColor("#666666"));
        LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.RIGHT_OF,iconViewId);
        descParams.addRule(RelativeLayout.LEFT_OF,actionViewId);
        descParams.leftMargin = DensityUtils.dp2px(context, 6.67f);
        descParams.topMargin = DensityUtils.dp2px(context, 34.33f);
        descView.setLayoutParams(descParams);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);



        // Adding order sets drawing order: the full image at the bottom, the text on top.
        rootLayout.addView(imageView);
        rootLayout.addView(closeButton);
        rootLayout.addView(iconView);
        rootLayout.addView(actionButton);
        rootLayout.addView(titleView);
        rootLayout.addView(descView);

        // Stays hidden until a rendered ad makes the root visible.
        hideBanner();
    }

    private void applyRefreshInterval(int interval) {
        if(interval > defaultInterval) {
            defaultInterval = interval;
        }
    }

    @Override
    public View getView() {
        VADLog.i("BannerAdImp", "getView, prepare add mRootLayout to banner view");
        return rootLayout;
    }

    @Override
    public void setRefreshInterval(int interval) {
        // Takes effect at the next visible round, when the runnable copies defaultInterval into
        // currentInterval.
        if(interval > defaultInterval) {
            defaultInterval = interval;
        }
    }


    @Override
    protected int getAdType() {
        return 3;
    }

    @Override
    protected void onFetchSuccess(List<com.vivo.ad.model.AdItem> list) {
        VADLog.i("BannerAdImp", "===fetchADSuccess===");

        // An empty or null list takes the failure path, which also queues a retry.
        if (list == null || list.size() == 0) {
            onFetchFailure(new AdError(108, "result ad list is null"));
            return;
        }

        // Only the first item is used.
        final com.vivo.ad.model.AdItem ad = list.get(0);
        loadMaterials(ad, new MaterialsCallback() {
            @Override
            public void onSuccess(com.vivo.ad.model.AdItem adItem) {
                // A banner closed while materials loaded drops the result and schedules nothing,
                // so the refresh loop ends.
                if(closed) {
                    return;
                }

                adModel = ad;

                // onAdReady fires before rendering, so if rendering then fails, the listener gets
                // onAdReady followed by onAdFailed.
                reportEvent(adModel, AdReport.EventType.LOADED);

                reportLoadResult(adItem, 1);
                notifySuccess();

                renderAd(adItem);
                // The next round comes after currentInterval seconds.
                scheduleRefresh();
            }

            @Override
            public void onError(AdError adError, long costTime) {
                // Material errors go through onFetchFailure, which reports them and reschedules.
                onFetchFailure(createMaterialError(ad, adError));
            }
        });

        VADLog.i("BannerAdImp", "is need fetch ad mark logo " + !TextUtils.isEmpty(ad.getAdLogo()));
        // The mark logo is fetched alongside the materials; its result is only logged and does not
        // hold up display.
        if (ad != null && !TextUtils.isEmpty(ad.getAdLogo())) {
            loadAdMarkLogo(ad, new LogoCallback() {
                @Override
                public void onSuccess() {
                    VADLog.i("BannerAdImp", "banner ad download ad mark logo success");
                }

                @Override
                public void onError(AdError adError) {
                    VADLog.i("BannerAdImp", "banner ad download ad mark logo failed error code : "
                            + adError.getErrorCode());
                    VADLog.i("BannerAdImp", "banner ad download ad mark logo failed error msg : "
                            + adError.getErrorMsg());
                }
            });
        }
    }

    /**
     * Fails with code 105 when the material or its decoded first image is missing; otherwise it
     * picks the layout, adds the mark and reports the show.
     */
    private void renderAd(com.vivo.ad.model.AdItem ad) {
        com.vivo.ad.model.AdMaterial m = ad.getMaterial();
        if (m == null) {
            onFetchFailure(new AdError(105, "the ad material is null", ad.getRequestId()));
            return;
        }
        // Only the first image URL is used, read from its cached file; decodeFile returns null
        // when the file is missing or cannot be decoded.
        Bitmap bm = BitmapFactory.decodeFile(CacheFileUtils.getMaterialFilePath(m.getImageUrls().get(0)));
        VADLog.e("displayBannerAD", "URL:" + CacheFileUtils.getMaterialFilePath(m.getImageUrls().get(0)));
        if (bm == null) {
            onFetchFailure(new AdError(105, "the ad picture is null", ad.getRequestId()));
            return;
        }
        String title = m.getTitle();
        String desc = m.getSummary();



        // Rich style uses the icon-and-text or full-image layout with a button; any other style
        // shows just the image.
        if(ad.isRichStyle()) {
            displayImageWithText(bm, title, desc);
        } else {
            showImageOnly(bm);
        }

        // Uses the stored adModel rather than the item passed in.
        showAdLogo(adModel);


        reportShow(adModel);
    }

    private void showAdLogo(com.vivo.ad.model.AdItem ad) {
        if(ad == null) {
            return;
        }

        // The tag layout is removed and added again so it sits above every other child, since
        // adding a view that already has a parent throws.
        boolean logoAdded = AdMarkUtil.fillAdMark(context, ad.getAdLogo(), ad.getAdText(), ad.getAdTag(), tagLayout);
        if (logoAdded) {
            if (tagLayout != null) {
                rootLayout.removeView(tagLayout);
            }
            rootLayout.addView(tagLayout);
        }
    }

    private void displayImageWithText(Bitmap bm, String title, String desc) {
        // style 20 shows icon, title and description instead of the full image
        if(adModel.getAdStyle() == 20) {
            iconView.setImageBitmap(bm);
            titleView.setText(limitText(title, 8));
            descView.setText(limitText(desc, 15));
        } else {
            imageView.setImageBitmap(bm);
        }

        // Visibility is chosen by the same style check, so the view that got the bitmap is the one
        // shown.
        showTextViews();
        updateButtonBackground();
    }

    /**
     * Picks views by style 20, hides the action button for interaction type 6 and follows
     * showClose for the close button.
     */
    private void showTextViews() {
        rootLayout.setVisibility(View.VISIBLE);

        if(adModel.getAdStyle() == 20) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        // interaction type 6 has no action button
        if(6 == adModel.getAdInteractionType()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }

        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void hideBanner() {
        rootLayout.setVisibility(View.GONE);
    }

    private void showImageOnly(Bitmap bm) {
        imageView.setImageBitmap(bm);
        showImageOnlyLayout();
    }

    /**
     * The image-only layout has no button, icon or text.
     */
    private void showImageOnlyLayout() {
        rootLayout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        actionButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
    }

    /**
     * Three cases: app installed with link type 1 gets the detail art, installed otherwise the
     * open art, not installed the click or download art. Style 20 gets a pressed/normal selector
     * and other styles a single drawable. Without app info, the background is left as it was: the
     * first selector, or the previous ad's art.
     */
    private void updateButtonBackground() {
        com.vivo.ad.model.AdAppInfo appInfo = adModel.getAppInfo();
        int adStyle = adModel.getAdStyle();
        if (appInfo != null) {

            if (com.vivo.mobilead.util.AdCheckUtils.isAppInstalled(context, appInfo.getPackageName())) {
                com.vivo.ad.model.AdLinkInfo linkInfo = adModel.getLinkInfo();
                if (linkInfo != null && 1 == linkInfo.getLinkType()) {
                    actionButton.setBackgroundDrawable(
                            20 == adStyle ? AssetsTool.createSelector(context,
                                    AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_detail_bg_normal.png"),
                                    AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_detail_bg_pressed.png"))
                                    : AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_detail_bg.png"));
                } else {
                    actionButton.setBackgroundDrawable(
                            20 == adStyle ? AssetsTool.createSelector(context,
                                    AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_open_bg_normal.png"),
                                    AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_open_bg_pressed.png"))
                                    : AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_open_bg.png"));
                }
            } else {
                actionButton.setBackgroundDrawable(
                        20 == adStyle ? AssetsTool.createSelector(context,
                                AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_click_bg_normal.png"),
                                AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_click_bg_pressed.png"))
                                : AssetsTool.getDrawable(context, "vivo_module_biz_ui_banner_download_bg.png"));
            }
        }
    }

    @Override
    protected void onFetchFailure(AdError error) {
        VADLog.i("BannerAdImp", "===fetchADFailure===");
        // The error is reported even after a close; only the listener call and the retry are
        // skipped.
        reportFetchError(error);

        if(closed) {
            return;
        }
        // notifyFailure passes on only the first failure of each round.
        notifyFailure(createFetchError(adModel, error));

        // Retries after currentInterval seconds, whether the failure came from the fetch, the
        // materials or rendering.
        scheduleRefresh();
    }




    @Override
    public void destroy() {
        // Cleared first, so a later reportClose skips the listener and only tears down again.
        listener = null;
        closed = true;
        // Removes every child of the parent container, not only rootLayout.
        final ViewParent parent = rootLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }

        // Clears only this banner's refresh; other work on the shared handler stays.
        HandlerManager.getInstance().getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onADWidgetClick(View view, int x, int y, boolean isPackageDownload) {
        // When the ad has app info, its jump type decides the download flag: the button type for
        // the action button, the general type for other views. Otherwise the flag passed in is
        // used.
        if (adModel.getAppInfo() != null) {
            isPackageDownload = view instanceof com.vivo.ad.widget.AdActionButton ? adModel.getAppInfo().getButtonJumpType() == 1 :
                    adModel.getAppInfo().getJumpType() == 1;
        }
        // reportClick also runs handleClick with the resolved flag.
        reportClick(adModel, x, y, isPackageDownload);
    }
}
