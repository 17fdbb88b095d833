package com.dalmeria.sdk.touch;

import android.graphics.Point;

/**
 * Where a touch went down (start) and where it was lifted (point).
 */
public final class TouchPoint {
    public Point start;
    public Point point;

    public void setPoints(Point down) {
        start = down;
        point = down;
    }

    public void setPoint(Point up) {
        point = up;
    }
}
