/*
 * Gesture detector with long press turned off. It records each touch's down time and rounded down
 * and up positions before passing the event to the standard detector, whose gestures go to its
 * TouchListener.
 */
package com.dalmeria.sdk.touch;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 长按次数不计
 */
public final class ClickTracker extends GestureDetector {

    /**
     * 3 * 1000 = 3000 ms.
     */
    public static final long TIMEOUT_MS = 3 * 1000L;

    public final TouchListener listener;

    public final TouchPoint touchPoint = new TouchPoint();

    /**
     * -1 until the first ACTION_DOWN arrives.
     */
    public long lastDownTime = -1;

    public ClickTracker(Context context) {
        this(context, new TouchListener());
    }

    /**
     * Keeps its own reference to the listener given to GestureDetector so onTouchEvent can call it
     * directly.
     */
    private ClickTracker(Context context, TouchListener listener) {
        super(context, listener);
        this.listener = listener;
        // With long press disabled, GestureDetector never calls onLongPress.
        setIsLongpressEnabled(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // On down, the listener is told first, then time and position are stored; on up, only the
        // position is stored. Coordinates are rounded to whole pixels, e.g. 10.5 becomes 11.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onDown();
            lastDownTime = System.currentTimeMillis();
            touchPoint.setPoints(new Point(Math.round(event.getX()), Math.round(event.getY())));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchPoint.setPoint(new Point(Math.round(event.getX()), Math.round(event.getY())));
        }
        // Every event, including moves and cancels, still goes to GestureDetector so its gesture
        // callbacks fire.
        return super.onTouchEvent(event);
    }

}
