package com.nornelix.ad;

import android.graphics.Rect;

/**
 * MRAID properties of an ad view; the default position is set when its page first finishes.
 */
public final class MraidProperties {
    public Rect defaultRect;
}
