package com.dalmeria.sdk.nativead;

import com.dalmeria.sdk.ad.NativeAdWrapper;
import com.dalmeria.sdk.render.RenderStats;

/**
 * The native ad as the reports read it: the render statistics of its slot.
 */
public abstract class NativeAdImpl implements NativeAdWrapper {
    /**
     * The slot a native ad is drawn in.
     */
    public static final class Slot {
        public RenderStats statsReporter;
    }

    public final Slot adSlot = new Slot();
}
