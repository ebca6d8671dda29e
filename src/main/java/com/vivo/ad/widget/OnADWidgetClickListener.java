package com.vivo.ad.widget;

import android.view.View;

/**
 * A click on an ad's widget, with the screen point where it was touched down.
 */
public interface OnADWidgetClickListener {
    /**
     * x and y are raw screen pixels. The widgets here always pass false for isPackageDownload.
     */
    void onADWidgetClick(View view, int x, int y, boolean isPackageDownload);
}
