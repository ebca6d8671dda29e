package com.vivo.mobilead.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The banner's main-thread handler: the banner clears all its messages, so nothing else posts here.
 */
public class HandlerManager {
    private static HandlerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
