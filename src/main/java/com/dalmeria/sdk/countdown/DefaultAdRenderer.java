/*
 * Fills the end-card layout handed to CountdownAdRenderer. The CTA button comes back with the
 * title and description bound through bindTexts, the ad label is looked up by id, and the media
 * view shows the theme's background image when the ad has one.
 */
package com.dalmeria.sdk.countdown;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.component.CountdownAdRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.publish.R;

/**
 * The end card: the ad's image once it is known, its title, description and CTA.
 */
public class DefaultAdRenderer extends CountdownAdRenderer {
    public DefaultAdRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdCountDownButton countDownButton, AdConfig config) {
        super(adSession, adContainer, countDownButton, config, R.layout.dalmeria_ad_layout_endcard);
    }

    @Override
    public Button createCtaButton() {
        // The button is looked up first so the same instance gets the CTA text in bindTexts and is
        // then returned.
        Button cta = container.findViewById(R.id.dalmeria_ad_cta);
        bindTexts((TextView) container.findViewById(R.id.dalmeria_ad_title),
                (TextView) container.findViewById(R.id.dalmeria_ad_description), cta);
        return cta;
    }

    @Override
    public View createAdLabelView() {
        return container.findViewById(R.id.dalmeria_ad_label);
    }

    @Override
    public View createMediaView() {
        ImageView image = container.findViewById(R.id.dalmeria_ad_image);
        // With no background image the view is hidden rather than left empty; ImageAdRenderer and
        // TextOnlyAdRenderer replace this step.
        if (adSession.theme.backgroundImage != null) {
            image.setImageBitmap(adSession.theme.backgroundImage);
        } else {
            image.setVisibility(View.GONE);
        }
        return image;
    }
}
