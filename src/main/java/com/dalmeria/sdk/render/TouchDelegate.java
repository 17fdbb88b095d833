package com.dalmeria.sdk.render;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the touches of a view on to its tap listener while the ad view it belongs to is shown.
 */
public final class TouchDelegate implements View.OnTouchListener {
    public final View anchor;
    public final View target;
    public final View.OnTouchListener inner;

    public TouchDelegate(View anchor, View target, View.OnTouchListener inner) {
        this.anchor = anchor;
        this.target = target;
        this.inner = inner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (anchor != null && anchor.getVisibility() != View.VISIBLE) {
            return false;
        }
        return inner.onTouch(view, event);
    }
}
