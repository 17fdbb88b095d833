/*
 * Countdown-style renderers that always use display mode 2. attachTo runs the base setup, then
 * stops any running countdown timer and resets the countdown button. It then either hides the
 * button and schedules the renderer's hideRunnable after the configured delay, or fades the button
 * in at once, and finally opens the session slot for this display mode. The static create factory
 * derives the config from the request's extra settings and picks a subclass: DefaultAdRenderer for
 * render type 0, otherwise an image, fallback-image or text-only renderer depending on the assets
 * the session holds.
 */
package com.dalmeria.sdk.component;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.auction.AdAssets;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.AdSlotSettings;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.countdown.DefaultAdRenderer;
import com.dalmeria.sdk.countdown.FallbackImageAdRenderer;
import com.dalmeria.sdk.countdown.ImageAdRenderer;
import com.dalmeria.sdk.countdown.TextOnlyAdRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.parse.AdImageInfo;
import com.dalmeria.sdk.touch.CountdownTimer;

public abstract class CountdownAdRenderer extends AdRenderer {

    public CountdownAdRenderer(VideoInterstitialAd adSession,
                               NativeAdView adContainer,
                               AdCountDownButton countDownButton,
                               AdConfig config, int layout) {
        super(adSession, adContainer, countDownButton, config, layout, 2);

    }

    @Override
    public boolean attachTo(AdRenderer previous) {

        // A false from the base, when already attached or when inflation gave no view, skips all
        // countdown setup, including openSlot.
        if (!super.attachTo(previous)) {
            return false;
        }

        AdCountDownButton button = countDownButton;
        CountdownTimer timer = button.timer;

        if (timer != null) {
            // Setting stopped and removing any pending message 1 happen together under the timer's
            // lock.
            synchronized (timer) {
                timer.stopped = true;
                timer.handler.removeMessages(1);
            }
        }

        button.stopped = true;
        button.updateState(false);

        // A null config or a negative delay means 3 seconds: -1 becomes 3 and then 3000 ms, while
        // 0 stays 0 and shows the button at once; multiplying by 1000L keeps the product a long.
        int delaySeconds = adConfig == null ? -1 : adConfig.delaySeconds;

        if (delaySeconds < 0) {
            delaySeconds = 3;
        }

        long delayTime = delaySeconds * 1000L;

        if (delayTime > 0) {
            if (countDownButton.getVisibility() == View.VISIBLE) {
                countDownButton.clearAnimation();
                countDownButton.setVisibility(View.INVISIBLE);
            }

            // Removing before posting keeps a repeated attach from leaving two pending posts of
            // hideRunnable.
            MainHandler.handler.removeCallbacks(hideRunnable);
            MainHandler.handler.postDelayed(hideRunnable, delayTime);
        } else {
            if (countDownButton.getVisibility() != View.VISIBLE) {
                countDownButton.setVisibility(View.VISIBLE);

                Animation outAnimation = new AlphaAnimation(0f, 1f);
                outAnimation.setDuration(200L);
                DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
                outAnimation.setInterpolator(decelerateInterpolator);

                // Keeps the fully opaque end state once the 200 ms fade finishes.
                outAnimation.setFillAfter(true);

                countDownButton.startAnimation(outAnimation);
            }
        }

        // Reached only after a successful attach.
        adSession.openSlot(displayMode);

        return true;
    }

    /**
     * Hook for subclasses; the base reports timer type 0, and onCountdownEnd below does nothing by
     * default.
     */
    public int getTimerType() {
        return 0;
    }

    public void onCountdownEnd() {
    }

    public static CountdownAdRenderer create(VideoInterstitialAd adSession,
                                             NativeAdView adContainer,
                                             AdCountDownButton countDownButton) {

        AdRequest2 req = adSession.adData;

        AdConfig config;

        // The config is non-null only when the request has extra settings that are enabled; a
        // missing settings object or config is replaced by DEFAULT_INSTANCE, so enabled settings
        // without a config use AdConfig.DEFAULT_INSTANCE.
        if (req.hasExtra()) {
            AdSlotSettings settings = req.extra;

            if (settings == null) {
                settings = AdSlotSettings.DEFAULT_INSTANCE;
            }

            if (settings.isEnabled()) {
                config = settings.config;

                if (config == null) {
                    config = AdConfig.DEFAULT_INSTANCE;
                }
            } else {
                config = null;
            }
        } else {
            config = null;
        }

        // A null config means render type 0.
        int renderType = config != null ? config.renderType : 0;

        switch (renderType) {
            case 0:
                return new DefaultAdRenderer(adSession, adContainer, countDownButton, config);
            default:
                // For any non-zero type the primary image wins, then the fallback image, then
                // text-only, which is also used when the session has no response.
                AdAssets data = adSession.response;
                if (data != null) {
                    AdImageInfo imageInfo = data.getImage();
                    if (imageInfo != null) {
                        return new ImageAdRenderer(adSession, adContainer, countDownButton, config, imageInfo);
                    }
                    AdImageInfo image = data.getFallbackImage();
                    // On SDK 28 a fallback image whose MIME type is image/webp, in any case, is
                    // skipped, so text-only is used instead.
                    if (image != null && (Build.VERSION.SDK_INT != 28 ||
                            !"image/webp".equalsIgnoreCase(image.mimeType))) {
                        return new FallbackImageAdRenderer(adSession,
                                adContainer, countDownButton, config, image);
                    }
                }
                return new TextOnlyAdRenderer(adSession, adContainer, countDownButton, config);
        }
    }

}
