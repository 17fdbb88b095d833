/*
 * Touch listener that records where a touch went down and, on ACTION_UP, reports a click through
 * TouchBinder.dispatchClick when the release lands inside the touched view, with no check of how
 * far the finger moved.
 */
package com.dalmeria.sdk.render;

import android.view.MotionEvent;
import android.view.View;

import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.feedback.BoundsListener;

import java.util.Objects;

public final class TapTouchListener
        implements View.OnTouchListener {

    public final int[] downPosition;
    public final View targetView;
    public final View anchorView;
    public final int actionType;
    public final BoundsListener callback;

    public TapTouchListener(int[] downPosition, View targetView, View anchorView, int actionType, BoundsListener callback) {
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
                // The down point is kept in the shared array and passed along as the start
                // coordinates at release.
                downPosition[0] = x;
                downPosition[1] = y;
                break;
            case MotionEvent.ACTION_UP:
                boolean hit = true;
                if (v instanceof MediaView) {
                    hit = ((MediaView) v).getViewImpl().containsPoint(x, y);
                } else if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                    hit = false;
                }
                if (hit) {
                    Objects.toString(targetView.getTag());
                    final View anchorView = TapTouchListener.this.anchorView;
                    final View targetView = TapTouchListener.this.targetView;
                    final int sx = downPosition[0];
                    final int sy = downPosition[1];
                    // Passing a null tag makes dispatchClick read the area tag from the target
                    // view at the release point.
                    TouchBinder.dispatchClick(anchorView, v, targetView, x, y, sx, sy, actionType, callback, null);
                } else {
                    // Releases outside the view are not consumed; moves and cancels fall through
                    // to return true.
                    return false;
                }
        }
        return true;
    }
}
