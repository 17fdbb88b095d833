/*
 * Full-screen screen for a video interstitial that coordinates three presenters: media playback,
 * an end card with a countdown, and a native overlay. bindViews builds them from the request's
 * countdown and overlay settings, wires their listeners and renders the media. The lifecycle
 * callbacks forward shown, hidden and release events to whichever presenters exist. dismissAllowed
 * tries to hand the screen to the end card, then to the overlay, and resumeVideo restarts playback
 * only when neither takes over.
 */
package com.dalmeria.sdk.interstitial;

import android.app.Activity;
import android.view.View;

import com.dalmeria.sdk.AdOptionsView;
import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.api.VideoController;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.AdSlotSettings;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.component.AdRenderer;
import com.dalmeria.sdk.component.CountdownAdRenderer;
import com.dalmeria.sdk.component.MediaRenderer;
import com.dalmeria.sdk.component.OverlayRenderer;
import com.dalmeria.sdk.feed.FeedAdRenderer;
import com.dalmeria.sdk.feed.FeedMediaRenderer;
import com.dalmeria.sdk.feedback.VideoControllerImpl;
import com.dalmeria.sdk.load.InterstitialActivity;
import com.dalmeria.sdk.overlay.PersistentAdRenderer;
import com.dalmeria.sdk.overlay.PersistentMediaRenderer;

public class VideoInterstitialView extends InterstitialActivity {
    public MediaRenderer       mediaPresenter;
    public CountdownAdRenderer endCardPresenter;
    public OverlayRenderer     nativeOverlayPresenter;

    public VideoInterstitialView(Activity activity) {
        super(activity);
    }

    @Override
    public final void onResume() {
        // On resume only the end card is told it is shown; the media presenter gets no resume call
        // here.
        super.onResume();
        if (endCardPresenter != null) {
            endCardPresenter.onAdShown();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mediaPresenter != null) {
            mediaPresenter.onAdHidden();
        }
        if (endCardPresenter != null) {
            endCardPresenter.onAdHidden();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mediaPresenter != null) {
            mediaPresenter.onRelease();
        }
        if (endCardPresenter != null) {
            endCardPresenter.onRelease();
        }
    }

    @Override
    public final void bindViews() {
        final VideoInterstitialAd ad = (VideoInterstitialAd) this.ad;

        final NativeAdView mediaView = adView;
        final AdOptionsView aov = optionsView;
        final AdCountDownButton cdv = closeButton;
        final AdRequest2 request = ad.adData;

        AdConfig adConfig = null;
        // A null extra or countdown falls back to the default instance; with no countdown at all
        // adConfig stays null and the layout type below becomes 0.
        if (request.hasExtra()) {
            AdSlotSettings settings = request.extra;
            if (settings == null) {
                settings = AdSlotSettings.DEFAULT_INSTANCE;
            }
            if (settings.hasCountdown()) {
                adConfig = settings.countdown;
                if (adConfig == null) {
                    adConfig = AdConfig.DEFAULT_INSTANCE;
                }
            }
        }

        // Layout type 1 selects FeedMediaRenderer; any other value, including 0 when no countdown
        // config exists, selects FeedAdRenderer. Both receive the same possibly null config.
        final int layoutType = (adConfig != null) ? adConfig.layoutType : 0;
        mediaPresenter = layoutType != 1 ? new FeedAdRenderer(ad, mediaView, aov, cdv, adConfig) : new FeedMediaRenderer(ad, mediaView, aov, cdv, adConfig);

        endCardPresenter        = CountdownAdRenderer.create(ad, mediaView, cdv);

        AdConfig overlayConfig = null;
        if (request.hasExtra()) {
            AdSlotSettings settings = request.extra;
            if (settings == null) {
                settings = AdSlotSettings.DEFAULT_INSTANCE;
            }
            if (settings.hasOverlay()) {
                overlayConfig = settings.overlay;
                if (overlayConfig == null) {
                    overlayConfig = AdConfig.DEFAULT_INSTANCE;
                }
            }
        }

        // Here 0, or no overlay config, selects PersistentAdRenderer, which dismissAllowed and
        // CloseListener treat as unable to take over; any non-zero value selects
        // PersistentMediaRenderer.
        final int overlayType = (overlayConfig != null) ? overlayConfig.layoutType : 0;
        nativeOverlayPresenter = overlayType != 0 ? new PersistentMediaRenderer(ad, mediaView, cdv, overlayConfig) : new PersistentAdRenderer(ad, mediaView, cdv, overlayConfig);

        if (endCardPresenter != null) {
            // Must run after the end card is created; it copies the end card's timer type onto the
            // ad.
            ad.progress = endCardPresenter.getTimerType();
        }

        boolean complete = false;
        if (mediaPresenter != null) {
            // The close listener and both media listeners are set before render(), so anything
            // raised during rendering reaches them.
            mediaPresenter.countDownButton.setOnCloseListener(new AdEventHandler(this));

            final MediaRenderer renderer = this.mediaPresenter;
            renderer.stateListener = new MediaStateListener(this);
            renderer.progressListener = new ProgressListener(this);

            complete = renderer.render();
        }
        // When render() reports completion right away, the end card's countdown is ended at once.
        if (complete) {
            endCardPresenter.onCountdownEnd();
        }
    }

    public void resumeVideo() {
        // Playback resumes only when dismissAllowed returns false; a missing media view or
        // controller skips the resume with no error.
        if (!dismissAllowed()) {
            MediaView mv = ((VideoInterstitialAd) ad).mediaView;
            VideoController vc = mv != null ? mv.getVideoController() : null;
            if (vc != null) {
                ((VideoControllerImpl) vc).player.setPlayWhenReady(Boolean.TRUE);
            }
        }
    }

    /**
     * 尝试让结束页或浮层接管关闭；返回 false 表示两者都未接管
     */
    public boolean dismissAllowed() {
        // Returns true when the video needs no more showing: no media presenter, a dismissed media
        // presenter, or an end card or overlay that attached.
        if (mediaPresenter == null) {
            return true;
        }
        if (mediaPresenter.dismissed) {
            return true;
        }
        AdRenderer adRenderer = this.endCardPresenter;
        boolean attach = false;
        // The end card is tried first and only when it is interactive; its close button gets
        // CloseListener, which later tries the overlay.
        if (adRenderer != null && adRenderer.isInteractive()) {
            final AdRenderer renderer = this.endCardPresenter;
            renderer.countDownButton.setOnCloseListener(new CloseListener(this));
            attach = this.endCardPresenter.attachTo(mediaPresenter);
        }
        if (!attach) {
            MediaRenderer mediaRenderer = mediaPresenter;
            AdRenderer adRenderer2 = this.nativeOverlayPresenter;
            // A missing overlay or a PersistentAdRenderer overlay never takes over, so neither
            // presenter handles the close and the result is false.
            if (adRenderer2 == null || (adRenderer2 instanceof PersistentAdRenderer)) {
                return false;
            }
            // The dismiss listener is installed before attachTo, so it stays on the overlay's
            // button even when attaching fails.
            adRenderer2.countDownButton.setOnCloseListener(new DismissListener(this));
            if (!this.nativeOverlayPresenter.attachTo(mediaRenderer)) {
                return false;
            }
            this.nativeOverlayPresenter.getClass();
            View view = this.tagLayout;
            if (view != null) {
                // 4 is View.INVISIBLE: the tag layout is hidden but keeps its layout space.
                view.setVisibility(4);
            }
        }
        return true;
    }

    public void reset() {

    }
}
