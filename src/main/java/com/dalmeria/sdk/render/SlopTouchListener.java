/*
 * Touch listener that reports a click only for a tap that stays close to where it started.
 * ACTION_DOWN stores the start point and marks the gesture as a tap. A move outside the target
 * view's box grown by the touch slop, or a cancel, clears the mark. On ACTION_UP the tap must
 * still be marked, must have moved less than the slop on both axes and must land inside the
 * touched view; TouchBinder.dispatchClick then receives both points and the area tag. The start
 * point and tap flag live in one-element arrays created by TouchBinder.bindTouch.
 */
package com.dalmeria.sdk.render;

import android.view.MotionEvent;
import android.view.View;

import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.feedback.BoundsListener;

import java.util.Objects;

public final class SlopTouchListener
        implements View.OnTouchListener {

    /**
     * Holds the last down point as {x, y}; it is held by reference so it persists across events.
     */
    public final int[] downPosition;
    /**
     * One-element holder for whether the current gesture still counts as a tap.
     */
    public final boolean[] isTap;
    public final View targetView;
    public final int touchSlop;
    public final View anchorView;
    public final int actionType;
    public final BoundsListener callback;

    public SlopTouchListener(int[] downPosition, boolean[] isTap, View targetView, int touchSlop, View anchorView, int actionType, BoundsListener callback) {
        this.downPosition = downPosition;
        this.isTap = isTap;
        this.targetView = targetView;
        this.touchSlop = touchSlop;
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
                isTap[0] = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                final View targetView = SlopTouchListener.this.targetView;
                final int slop = touchSlop;
                final int minX = -slop;
                // The allowed box spans from -slop to the view size plus slop. For a 200 px wide
                // view and slop 16, x is kept from -16 up to but not including 216.
                final int maxX = targetView.getRight() - targetView.getLeft() + slop;
                final int minY = -slop;
                final int maxY = targetView.getBottom() - targetView.getTop() + slop;
                if (x < minX || y < minY || x >= maxX || y >= maxY) {
                    isTap[0] = false;
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isTap[0]) {
                    // Distance is measured against the stored down point. With slop 16, a release
                    // 15 px away still clicks, but one 16 px away does not, and that event is
                    // still consumed.
                    if (Math.abs(x - this.downPosition[0]) < touchSlop
                            && Math.abs(y - this.downPosition[1]) < touchSlop) {
                        boolean hit = true;
                        // A MediaView decides hits itself. Other views accept points on their
                        // edges, since only values outside 0..width and 0..height fail.
                        if (v instanceof MediaView) {
                            hit = ((MediaView) v).getViewImpl().containsPoint(x, y);
                        } else if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                            hit = false;
                        }
                        if (hit) {
                            Object tag;
                            // For a MediaView the tag comes from the area under the release point;
                            // otherwise it is the view's own tag. dispatchClick replaces it if it
                            // is not an Integer.
                            if (targetView instanceof MediaView) {
                                tag = ((MediaView) targetView).getViewImpl().getAreaTag(x, y);
                            } else {
                                tag = targetView.getTag();
                            }
                            Objects.toString(tag);
                            final View anchorView = this.anchorView;
                            final View targetView = this.targetView;
                            final int sx = downPosition[0];
                            final int sy = downPosition[1];
                            TouchBinder.dispatchClick(anchorView, v, targetView, x, y, sx, sy, actionType, callback, tag);
                        } else {
                            // A release outside the view returns false, so the event is left
                            // unconsumed.
                            return false;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isTap[0] = false;
                break;
            }
        }
        // All other paths consume the event, so later events of the gesture keep arriving.
        return true;
    }
}
