package com.vivo.mobilead.util;

import android.os.Build;

import com.vivo.ic.BaseLib;

public class DeviceInfo {

    public static int getScreenWidth() {
        // The width and height are the pixels of the current orientation, so they swap on
        // rotation.
        return BaseLib.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseLib.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's HTTP user agent, or one built the same way when the system has none.
     */
    public static String getUserAgent() {
        // The fallback is built from the running device's own release and model.
        return System.getProperty("http.agent",
                "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    }
}
