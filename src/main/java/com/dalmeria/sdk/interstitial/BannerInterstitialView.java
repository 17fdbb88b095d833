/*
 * Full-screen screen for a banner interstitial. bindViews() puts the ad's view into the ad
 * container at full size, marks the ad displayed and attaches a display handler. It then starts
 * the close button's countdown, using the request's countdown setting when there is one, and binds
 * the options view to the ad.
 */
package com.dalmeria.sdk.interstitial;

import android.app.Activity;
import android.widget.FrameLayout;

import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.AdSlotSettings;
import com.dalmeria.sdk.load.InterstitialActivity;

public class BannerInterstitialView extends InterstitialActivity {
    public boolean closeable = false;

    public BannerInterstitialView(Activity activity) {
        super(activity);
    }

    @Override
    public final void bindViews() {
        final BannerInterstitialAd ad = (BannerInterstitialAd) this.ad;

        // -1 is MATCH_PARENT for both width and height; index 0 places the ad view before any
        // children already in the container, so it is drawn beneath them.
        adView.addView(ad.viewHolder.getView(), 0, new FrameLayout.LayoutParams(-1, -1));
        ad.onDisplayed();
        ad.displayHandler = new DisplayHandler(this);

        if (closeButton != null) {
            closeButton.setOnCloseListener(new CloseClickListener(this));
            // Default countdown of 5 seconds, kept when the request has no extra settings, no
            // countdown, or a negative seconds value; for example seconds 3 gives 3, -1 keeps 5,
            // and 0 is accepted as 0.
            int count = 5;
            final AdRequest2 request = ad.adData;
            AdConfig config = null;
            if (request.hasExtra()) {
                AdSlotSettings settings = request.extra;
                // A null extra or countdown falls back to the default instance, so later reads
                // never hit a null object.
                if (settings == null) {
                    settings = AdSlotSettings.DEFAULT_INSTANCE;
                }
                if (settings.hasCountdown()) {
                    config = settings.countdown;
                    if (config == null) {
                        config = AdConfig.DEFAULT_INSTANCE;
                    }
                }
            }
            if ((config != null) && (config.seconds >= 0)) {
                count = config.seconds;
            }
            closeButton.startCountdown(count, new CountdownEndListener(this));
        }

        if (optionsView != null) {
            optionsView.setTag(Integer.valueOf(6));
            optionsView.bindAd(ad);
        }
    }
}
