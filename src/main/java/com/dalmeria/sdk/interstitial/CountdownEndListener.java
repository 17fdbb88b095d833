package com.dalmeria.sdk.interstitial;

/**
 * Makes a banner interstitial closeable once its close countdown is over.
 */
public class CountdownEndListener {
    public final BannerInterstitialView host;

    public CountdownEndListener(BannerInterstitialView host) {
        this.host = host;
    }

    public void onCountdownEnd() {
        host.closeable = true;
    }
}
