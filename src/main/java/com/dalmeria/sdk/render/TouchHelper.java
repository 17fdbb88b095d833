package com.dalmeria.sdk.render;

/**
 * Holds the video ad that the touches on its screens are for.
 */
public final class TouchHelper {
    public final BaseAdView ad;

    public TouchHelper(BaseAdView ad) {
        this.ad = ad;
    }
}
