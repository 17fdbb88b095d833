/*
 * Builds the video screen from MediaRenderer on the same media layout as FeedAdRenderer. It
 * differs only in hiding the title view before the parent creates the media view, which is then
 * returned unchanged.
 */
package com.dalmeria.sdk.feed;

import android.view.View;

import com.dalmeria.sdk.AdOptionsView;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.component.MediaRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.publish.R;

/**
 * The video screen (layout type 1) with the video alone and a pulsing CTA over it.
 */
public final class FeedMediaRenderer extends MediaRenderer {
    public FeedMediaRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdOptionsView optionsView,
                             AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, optionsView, countDownButton, config, R.layout.dalmeria_ad_layout_media);
    }

    @Override
    public View createMediaView() {
        View title = container.findViewById(R.id.dalmeria_ad_title);
        // The null check lets this run on a layout that has no title view.
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        return super.createMediaView();
    }
}
