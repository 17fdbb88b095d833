package com.dalmeria.sdk.auction;

import com.dalmeria.sdk.parse.AdData;
import com.dalmeria.sdk.parse.AdImageInfo;

/**
 * The parts of a parsed VAST ad that a screen shows: the video and the end-card images.
 */
public final class AdAssets {
    public final AdData adData;

    public AdAssets(AdData adData) {
        this.adData = adData;
    }

    public Object getVideo() {
        return adData.mediaInfo;
    }

    public AdImageInfo getImage() {
        return adData.image;
    }

    public AdImageInfo getFallbackImage() {
        return adData.fallbackImage;
    }
}
