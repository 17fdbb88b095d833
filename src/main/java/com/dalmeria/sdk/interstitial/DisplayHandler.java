package com.dalmeria.sdk.interstitial;

/**
 * Lets the page of a banner interstitial close its screen.
 */
public final class DisplayHandler {
    public final BannerInterstitialView host;

    public DisplayHandler(BannerInterstitialView host) {
        this.host = host;
    }

    public void onClose() {
        host.activity.finish();
    }
}
