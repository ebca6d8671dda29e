package com.vivo.ad.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * What the ad widgets share: the last touch-down point, and the listener that their clicks reach
 * with it.
 */
class WidgetClick implements View.OnClickListener {
    private OnADWidgetClickListener listener;
    private int x;
    private int y;

    /**
     * Only the down event moves the point, so a click reports where the finger landed, not where
     * it lifted.
     */
    void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            x = (int) event.getRawX();
            y = (int) event.getRawY();
        }
    }

    void attach(View view, OnADWidgetClickListener listener) {
        // A later attach replaces both the listener and any click listener already set on the
        // view.
        this.listener = listener;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onADWidgetClick(view, x, y, false);
        }
    }
}
