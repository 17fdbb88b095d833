/*
 * The overlay layout in display mode 3. It binds only the title and CTA, has no media view and no
 * ad label, and always reports itself as not skippable.
 */
package com.dalmeria.sdk.component;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.publish.R;

/**
 * A bar with the ad's title and CTA laid over the screen below it (display mode 3).
 */
public abstract class OverlayRenderer extends AdRenderer {
    public OverlayRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, countDownButton, config, R.layout.dalmeria_ad_layout_overlay, 3);
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public Button createCtaButton() {
        Button cta = container.findViewById(R.id.dalmeria_ad_cta);
        // No view is passed for the second text, so only the title and CTA get bound.
        bindTexts((TextView) container.findViewById(R.id.dalmeria_ad_title), null, cta);
        return cta;
    }

    @Override
    public View createAdLabelView() {
        return null;
    }

    @Override
    public View createMediaView() {
        return null;
    }
}
