package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ad mark: the server's logo, as downloaded to the material cache, then the ad text and tag.
 */
public class AdMarkUtil {

    /**
     * Replaces what the layout held by the mark's parts that the ad has; true when it added any.
     */
    public static boolean fillAdMark(Context context, String logoUrl, String text, String tag, LinearLayout layout) {
        // The layout is cleared first, so filling the same layout again doesn't stack the old
        // parts.
        layout.removeAllViews();
        if (!TextUtils.isEmpty(logoUrl)) {
            // Only a logo already in the material cache is shown, since nothing is downloaded
            // here. A missing or undecodable file just drops the logo.
            Bitmap logo = BitmapFactory.decodeFile(CacheFileUtils.getMaterialFilePath(logoUrl));
            if (logo != null) {
                ImageView logoView = new ImageView(context);
                int size = DensityUtils.dp2px(context, 12);
                logoView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                logoView.setImageBitmap(logo);
                layout.addView(logoView);
            }
        }
        // The text goes before the tag, and both go after the logo; an empty part adds nothing.
        for (String part : new String[]{text, tag}) {
            if (!TextUtils.isEmpty(part)) {
                TextView view = new TextView(context);
                view.setText(part);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                view.setTextColor(Color.parseColor("#333333"));
                view.setPadding(DensityUtils.dp2px(context, 3), 0, DensityUtils.dp2px(context, 3), 0);
                layout.addView(view);
            }
        }
        // This is false when the logo failed or was absent and the text and tag were both empty.
        return layout.getChildCount() > 0;
    }
}
