package com.dalmeria.sdk.countdown;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.parse.AdImageInfo;

/**
 * The end card with the second companion image, when the first is not there.
 */
public final class FallbackImageAdRenderer extends ImageAdRenderer {
    public FallbackImageAdRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton,
                                   AdConfig config, AdImageInfo imageInfo) {
        super(adSession, adContainer, countDownButton, config, imageInfo);
    }
}
