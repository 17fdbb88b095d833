/*
 * Installs one of three touch listeners on a target view and turns the taps they detect into a
 * single BoundsListener call. bindTouch picks the listener by tap mode, gives it its own
 * start-point array and wraps it in a TouchDelegate with the anchor and target views.
 * dispatchClick, called by all three listeners, settles the area tag, shifts both coordinate pairs
 * up the view tree and reports them.
 */
package com.dalmeria.sdk.render;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.feedback.BoundsListener;

public abstract class TouchBinder {

    public static void bindTouch(View anchorView, View targetView, int actionType, BoundsListener callback, int tapMode) {
        // A null callback removes any listener, so binding with null unbinds the view.
        if (callback == null) {
            targetView.setOnTouchListener(null);
            return;
        }
        switch (tapMode) {
            // Mode 2 clicks on any release inside the view. Mode 3 also requires the finger to
            // stay within the touch slop. Every other value clicks on a release or cancel inside
            // the view.
            case 2:
                int[] downPosition = new int[]{0, 0};
                TapTouchListener tapTouchListener = new TapTouchListener(
                        downPosition,
                        targetView,
                        anchorView,
                        actionType,
                        callback
                );
                targetView.setOnTouchListener(new TouchDelegate(anchorView, targetView, tapTouchListener));
                break;
            case 3:
                // The slop is the platform's scaled value for the anchor's context, so it follows
                // screen density.
                int touchSlop = ViewConfiguration.get(anchorView.getContext()).getScaledTouchSlop();
                downPosition = new int[]{0, 0};
                boolean[] isTap = new boolean[]{true};
                SlopTouchListener slopTouchListener = new SlopTouchListener(
                        downPosition,
                        isTap,
                        targetView,
                        touchSlop,
                        anchorView,
                        actionType,
                        callback
                );
                targetView.setOnTouchListener(new TouchDelegate(anchorView, targetView, slopTouchListener));
                break;
            default:
                downPosition = new int[]{0, 0};
                TapUpTouchListener tapUpTouchListener = new TapUpTouchListener(
                        downPosition,
                        targetView,
                        anchorView,
                        actionType,
                        callback
                );
                targetView.setOnTouchListener(new TouchDelegate(anchorView, targetView, tapUpTouchListener));
                break;
        }
    }

    public static void dispatchClick(View anchorView, View touchedView,
                                     View targetView,
                                     int x, int y,
                                     int tx, int ty,
                                     int actionType,
                                     BoundsListener callback,
                                     Object tag) {
        // A caller's tag is kept only when it is an Integer; otherwise it is read from the target
        // view, by area for a MediaView.
        if (tag == null || !(tag instanceof Integer)) {
            if (targetView instanceof MediaView) {
                tag = ((MediaView) targetView).getViewImpl().getAreaTag(x, y);
            } else {
                tag = targetView.getTag();
            }
        }
        // translate the coordinates up to the anchor or the enclosing native ad view
        while (touchedView.getParent() instanceof ViewGroup && touchedView != anchorView && !(touchedView instanceof NativeAdView)) {
            // Each step adds the current view's offset in its parent. A touch at (10, 5) in a
            // child placed at left 40, top 100 inside the anchor becomes (50, 105), and the start
            // point moves by the same amount.
            x += touchedView.getLeft();
            tx += touchedView.getLeft();
            y += touchedView.getTop();
            ty += touchedView.getTop();
            touchedView = (View) touchedView.getParent();
        }
        // Non-Integer tags, including null, give click area 0.
        int clickArea = tag instanceof Integer ? (int) tag : 0;
        callback.onBoundsChanged(x, y, tx, ty, actionType, clickArea);
    }
}
