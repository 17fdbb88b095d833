/*
 * Builds the end card without media. The layout's image view is hidden and createMediaView returns
 * null, while the CTA, title, description and ad label come from DefaultAdRenderer.
 */
package com.dalmeria.sdk.countdown;

import android.view.View;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.publish.R;

/**
 * The end card without an image.
 */
public final class TextOnlyAdRenderer extends DefaultAdRenderer {
    public TextOnlyAdRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, countDownButton, config);
    }

    @Override
    public View createMediaView() {
        container.findViewById(R.id.dalmeria_ad_image).setVisibility(View.GONE);
        return null;
    }
}
