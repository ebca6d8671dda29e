/*
 * Builds the whole interstitial in code inside its constructor: a white vertical column with the
 * picture, the optional texts and the action button, wrapped in a RelativeLayout. That layout
 * overlays the ad mark at top right and a close image at top start. The picture and the action
 * button report through the one OnADWidgetClickListener passed in, while the close image only
 * dismisses the dialog. Nothing is kept in fields, so the dialog's content cannot be changed after
 * construction.
 */
package com.vivo.ad.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.vivo.ad.widget.AdActionButton;
import com.vivo.ad.widget.AdImageView;
import com.vivo.ad.widget.OnADWidgetClickListener;
import com.vivo.mobilead.util.AdMarkUtil;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.util.DeviceInfo;

/**
 * The interstitial: the ad's picture with, unless it is image style, its title, summary and action
 * button, and the ad mark and close art over it, laid out like the banner.
 */
public class InterstitialDialog extends Dialog {

    public InterstitialDialog(Context context, boolean installed, InterstitialViewData data,
                              OnADWidgetClickListener listener) {
        super(context);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Four fifths of the shorter screen side, so the width is the same in either orientation.
        // For a 1080 by 1920 screen it is 1080 * 4 / 5 = 864 pixels, with integer division
        // rounding down.
        int width = Math.min(DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight()) * 4 / 5;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);

        AdImageView imageView = new AdImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The large bitmap is used whenever it is set. If both bitmaps are null, the view shows no
        // picture.
        imageView.setImageBitmap(data.largeBitmap != null ? data.largeBitmap : data.imageBitmap);
        imageView.setOnADWidgetClickListener(listener);
        content.addView(imageView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Image style ads drop the title and summary. Each text keeps to one line and ends with an
        // ellipsis when cut.
        if (!data.imageStyle) {
            content.addView(text(context, data.title, 18.67f, "#333333"));
            content.addView(text(context, data.summary, 12.67f, "#666666"));
        }
        // The button shows for any ad that is not image style. For an image style ad it shows only
        // when styleEnabled is set, so imageStyle true with styleEnabled false leaves the picture
        // alone in the column.
        if (!data.imageStyle || data.styleEnabled) {
            AdActionButton actionButton = new AdActionButton(context);
            // The installed flag chooses the open background over the download background. The
            // button gets no text here.
            actionButton.setBackgroundDrawable(AssetsTool.getDrawable(context, installed
                    ? "vivo_module_biz_ui_banner_open_bg.png" : "vivo_module_biz_ui_banner_download_bg.png"));
            actionButton.setOnADWidgetClickListener(listener);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(context, 83.33f), DensityUtils.dp2px(context, 26.67f));
            buttonParams.bottomMargin = DensityUtils.dp2px(context, 10);
            content.addView(actionButton, buttonParams);
        }

        RelativeLayout root = new RelativeLayout(context);
        root.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout markLayout = new LinearLayout(context);
        markLayout.setGravity(Gravity.CENTER_VERTICAL);
        markLayout.setBackgroundColor(Color.parseColor("#26000000"));
        // The return value of fillAdMark decides whether the mark strip is attached at all. When
        // it returns false, the filled layout is simply dropped.
        if (AdMarkUtil.fillAdMark(context, data.adMarkUrl, data.adText, data.sourceText, markLayout)) {
            LayoutParams markParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            root.addView(markLayout, markParams);
        }

        ImageView closeButton = new ImageView(context);
        closeButton.setImageBitmap(AssetsTool.getBitmap(context, "vivo_module_biz_ui_banner_close_bg_normal.png"));
        // Closing only dismisses the dialog; no ad listener is told of it here.
        closeButton.setOnClickListener(v -> dismiss());
        int closeSize = DensityUtils.dp2px(context, 17.33f);
        LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
        // ALIGN_PARENT_START puts the close image at top left in left-to-right layouts, opposite
        // the ad mark's ALIGN_PARENT_RIGHT.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(closeButton, closeParams);

        setContentView(root);
        // Only displayType 2 stretches the window to fill the screen. Any other value keeps the
        // dialog's default window size.
        if (data.displayType == 2) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Text sizes are in dp, so they scale with screen density but ignore the user's font scale
     * setting.
     */
    private static TextView text(Context context, String text, float sizeDp, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(Color.parseColor(color));
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }
}
