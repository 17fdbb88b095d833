package com.dalmeria.sdk.interstitial;

/**
 * Keeps how far the video has played (ms) on the ad.
 */
public final class ProgressListener {
    public final VideoInterstitialView host;

    public ProgressListener(VideoInterstitialView host) {
        this.host = host;
    }

    public void onProgress(int positionMs, int durationMs) {
        ((VideoInterstitialAd) host.ad).progress = positionMs;
    }
}
