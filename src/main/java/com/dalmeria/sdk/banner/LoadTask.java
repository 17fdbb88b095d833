/*
 * A Runnable that loads a banner's page by passing its LoadContext to the ad's view holder, so the
 * load happens on whichever thread runs the task.
 */
package com.dalmeria.sdk.banner;

/**
 * Loads a banner's page on the main thread.
 */
public final class LoadTask implements Runnable {
    public final BannerAd bannerAd;
    public final boolean preload;
    public final LoadContext loadContext;

    public LoadTask(BannerAd bannerAd, boolean preload, LoadContext loadContext) {
        this.bannerAd = bannerAd;
        this.preload = preload;
        this.loadContext = loadContext;
    }

    @Override
    public void run() {
        bannerAd.viewHolder.load(loadContext);
    }
}
