package com.dalmeria.sdk.banner;

/**
 * Reports how loading a banner's page went (BANNER_LOAD: 1 loaded, 2 failed with the web view's
 * error code) and lets the impression script run once the page is there.
 */
public final class LoadCallback {
    public final AdViewHolder holder;
    public final LoadContext loadContext;

    public LoadCallback(AdViewHolder holder, LoadContext loadContext) {
        this.holder = holder;
        this.loadContext = loadContext;
    }

    public void onPageLoaded() {
        holder.impressionReady = true;
        BannerAd ad = holder.bannerAd;
        ad.eventSink.reportBannerLoad(ad, 1, elapsed(), loadContext.preload, 0, "");
        // An impression counted before the page was there is told to the page now.
        if (holder.impressionSent && holder.webView != null) {
            holder.webView.loadUrl("javascript:onViewImpression()");
        }
    }

    public void onPageFailed(int errorCode, String description) {
        BannerAd ad = holder.bannerAd;
        ad.eventSink.reportBannerLoad(ad, 2, elapsed(), loadContext.preload, errorCode, description);
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - loadContext.startTime);
    }
}
