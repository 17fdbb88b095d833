package com.dalmeria.sdk.banner;

/**
 * Counts a banner's impression once its view is on screen.
 */
public final class ViewTracker {
    public final BannerAd bannerAd;

    public ViewTracker(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    public static void track(BannerAd bannerAd, Object arg) {
        bannerAd.pendingHider.start();
    }
}
