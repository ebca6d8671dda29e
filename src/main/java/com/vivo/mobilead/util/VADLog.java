/*
 * Wraps android.util.Log at each level and prefixes every tag, so tag "AssetsTool" logs as
 * "VivoAd.AssetsTool" and one filter on the prefix catches the whole library.
 */
package com.vivo.mobilead.util;

import android.util.Log;

/**
 * The library's log, under one prefix.
 */
public class VADLog {
    private static final String PREFIX = "VivoAd.";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
