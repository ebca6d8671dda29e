/*
 * A RelativeLayout that stores the raw touch-down point of every touch dispatched to it, including
 * touches aimed at its children, and reports its own clicks with that point.
 */
package com.vivo.ad.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AdContainerLayout extends RelativeLayout {
    private final WidgetClick click = new WidgetClick();

    public AdContainerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        click.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void setOnADWidgetClickListener(OnADWidgetClickListener listener) {
        click.attach(this, listener);
    }
}
