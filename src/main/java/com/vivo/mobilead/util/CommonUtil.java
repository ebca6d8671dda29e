package com.vivo.mobilead.util;

import android.view.View;

public class CommonUtil {

    /**
     * An id for a view made in code, clashing with no other.
     */
    public static int generateViewId() {
        // Ids are unique among generated ones; this call needs API 17 or higher.
        return View.generateViewId();
    }
}
