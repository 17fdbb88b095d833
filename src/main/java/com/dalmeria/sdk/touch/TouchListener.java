package com.dalmeria.sdk.touch;

import android.view.GestureDetector;

/**
 * Counts the touches that went down.
 */
public final class TouchListener extends GestureDetector.SimpleOnGestureListener {
    public int downCount;

    public void onDown() {
        downCount++;
    }
}
