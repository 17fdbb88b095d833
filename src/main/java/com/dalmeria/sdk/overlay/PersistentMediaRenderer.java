package com.dalmeria.sdk.overlay;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.component.OverlayRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;

/**
 * The overlay that takes over when the video is closed, laid over its last frame.
 */
public final class PersistentMediaRenderer extends OverlayRenderer {
    public PersistentMediaRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, countDownButton, config);
    }
}
