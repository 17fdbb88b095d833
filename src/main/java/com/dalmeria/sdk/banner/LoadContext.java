package com.dalmeria.sdk.banner;

/**
 * One attempt to load a banner's page: when it started and whether it is a preload.
 */
public final class LoadContext {
    public final BannerAd bannerAd;
    public final long startTime;
    public final boolean preload;

    public LoadContext(BannerAd bannerAd, long startTime, boolean preload) {
        this.bannerAd = bannerAd;
        this.startTime = startTime;
        this.preload = preload;
    }
}
