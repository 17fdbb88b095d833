/*
 * Builds the video screen from MediaRenderer with the media layout and adds nothing of its own.
 * FeedMediaRenderer uses the same layout but hides the title, so a change to that layout affects
 * both.
 */
package com.dalmeria.sdk.feed;

import com.dalmeria.sdk.AdOptionsView;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.component.MediaRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.publish.R;

/**
 * The video screen with the title and CTA below the video.
 */
public final class FeedAdRenderer extends MediaRenderer {
    public FeedAdRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdOptionsView optionsView,
                          AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, optionsView, countDownButton, config, R.layout.dalmeria_ad_layout_media);
    }
}
