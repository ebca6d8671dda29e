/*
 * An ImageView that records the raw touch-down point and passes its clicks, with that point, to an
 * OnADWidgetClickListener.
 */
package com.vivo.ad.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AdImageView extends ImageView {
    private final WidgetClick click = new WidgetClick();

    public AdImageView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        click.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Replaces any plain OnClickListener on this view. The listener always receives
     * isPackageDownload as false.
     */
    public void setOnADWidgetClickListener(OnADWidgetClickListener listener) {
        click.attach(this, listener);
    }
}
