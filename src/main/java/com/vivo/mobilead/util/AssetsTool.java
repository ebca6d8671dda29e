package com.vivo.mobilead.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The library's art, kept in the app's assets.
 */
public class AssetsTool {

    /**
     * Null when the asset is missing or no picture.
     */
    public static Bitmap getBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            VADLog.e("AssetsTool", "no asset " + name, e);
            return null;
        }
    }

    public static Drawable getDrawable(Context context, String name) {
        // A missing asset still gives a drawable, one with a null bitmap that draws nothing.
        return new BitmapDrawable(context.getResources(), getBitmap(context, name));
    }

    /**
     * Shows pressed while the view is pressed, and normal otherwise.
     */
    public static StateListDrawable createSelector(Context context, Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // The order matters here. StateListDrawable takes the first state set that matches, and
        // the empty set matches every state, so pressed must be added first.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
