package com.vivo.mobilead.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

/**
 * These are checks on views and installed packages that decide how an ad behaves.
 */
public class AdCheckUtils {

    /**
     * True when the view is attached, shown with all its parents, and some of it is on screen.
     */
    public static boolean isViewShown(Context context, View view) {
        // getGlobalVisibleRect is false when the view is clipped or scrolled wholly out of sight.
        return view != null && view.isAttachedToWindow() && view.isShown()
                && view.getGlobalVisibleRect(new Rect());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name counts as not installed; a name the package manager doesn't know is
        // also false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
