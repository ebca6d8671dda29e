package com.vivo.mobilead.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The banners' shared main-thread handler: each banner removes only its own refresh from it.
 */
public class HandlerManager {
    private static HandlerManager instance;

    /**
     * The handler uses the main looper, so its runnables run on the UI thread whoever posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that threads racing on first use still share one handler.
     */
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
