package com.dalmeria.sdk.auction;

import com.dalmeria.sdk.touch.TouchPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen an ad was shown on, with the touches made on it.
 */
public final class ImpressionSlot {
    public final int slotId;
    public long openedAt;
    public final List<TouchPoint> trackers = new ArrayList<>();

    public ImpressionSlot(int slotId) {
        this.slotId = slotId;
    }

    public void addTouch(TouchPoint touchPoint) {
        if (touchPoint != null) {
            trackers.add(touchPoint);
        }
    }

    /** The time now; callers subtract the start time they measure from. */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
