package com.dalmeria.sdk.overlay;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.component.OverlayRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;

/**
 * The overlay that stays with the video and never takes over closing.
 */
public final class PersistentAdRenderer extends OverlayRenderer {
    public PersistentAdRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, countDownButton, config);
    }
}
