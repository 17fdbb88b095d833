/*
 * Touch listener like the plain tap listener, except that a cancelled gesture is treated the same
 * as a release. On ACTION_DOWN it keeps the start point. On ACTION_UP or ACTION_CANCEL it reports
 * a click through TouchBinder.dispatchClick if the last position is inside the touched view.
 */
package com.dalmeria.sdk.render;

import android.view.MotionEvent;
import android.view.View;

import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.feedback.BoundsListener;

import java.util.Objects;

public final class TapUpTouchListener
        implements View.OnTouchListener {

    public final int[] downPosition;
    public final View targetView;
    public final View anchorView;
    public final int actionType;
    public final BoundsListener callback;

    public TapUpTouchListener(int[] downPosition, View targetView, View anchorView, int actionType, BoundsListener callback) {
        this.downPosition = downPosition;
        this.targetView = targetView;
        this.anchorView = anchorView;
        this.actionType = actionType;
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition[0] = x;
                downPosition[1] = y;
                break;
            case MotionEvent.ACTION_UP:
            // A cancel whose coordinates are still inside the view also produces a click, unlike
            // with the tap and slop listeners.
            case MotionEvent.ACTION_CANCEL:
                boolean hit = true;
                if (v instanceof MediaView) {
                    hit = ((MediaView) v).getViewImpl().containsPoint(x, y);
                } else if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                    hit = false;
                }
                if (hit) {
                    Objects.toString(targetView.getTag());
                    final View anchorView = TapUpTouchListener.this.anchorView;
                    final View targetView = TapUpTouchListener.this.targetView;
                    final int sx = downPosition[0];
                    final int sy = downPosition[1];
                    // The tag is left null for dispatchClick to resolve from the target view.
                    TouchBinder.dispatchClick(anchorView, v, targetView, x, y, sx, sy, actionType, callback, null);
                } else {
                    // Returning false leaves an outside release or cancel unconsumed.
                    return false;
                }
        }
        return true;
    }
}
