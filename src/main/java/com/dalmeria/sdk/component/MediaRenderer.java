/*
 * The video screen, display mode 1. createMediaView binds the cached video file to the MediaView's
 * player and starts playback. render attaches the views, starts the close countdown and opens the
 * session's slot. Player events go to the listeners: progress to progressListener, completion to
 * stateListener, and an error finishes the host activity. The shown, hidden and release callbacks
 * pause or resume the player.
 */
package com.dalmeria.sdk.component;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeria.sdk.AdOptionsView;
import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.interstitial.MediaStateListener;
import com.dalmeria.sdk.interstitial.ProgressListener;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.player.VideoPlayer;
import com.dalmeria.sdk.publish.R;

import java.io.File;

/**
 * The video screen of a video ad: plays the downloaded video with the CTA over it and starts the
 * close countdown (the config's seconds, 5 by default).
 */
public abstract class MediaRenderer extends AdRenderer implements VideoPlayer.EventListener {
    public final AdOptionsView optionsView;
    public boolean dismissed;
    public MediaStateListener stateListener;
    public ProgressListener progressListener;
    public VideoPlayer player;

    public MediaRenderer(VideoInterstitialAd adSession, NativeAdView adContainer, AdOptionsView optionsView,
                         AdCountDownButton countDownButton, AdConfig config, int layout) {
        super(adSession, adContainer, countDownButton, config, layout, 1);
        this.optionsView = optionsView;
    }

    /**
     * Shows and plays the video; true when it has already played to its end.
     */
    public boolean render() {
        attachTo(null);
        // A missing config or a negative value falls back to 5 seconds; 0 is kept as given.
        int seconds = adConfig != null && adConfig.seconds >= 0 ? adConfig.seconds : 5;
        // No end listener is passed; the button still becomes closeable by itself when the count
        // ends.
        countDownButton.startCountdown(seconds, null);
        adSession.openSlot(displayMode);
        return player != null && player.completed;
    }

    @Override
    public View createMediaView() {
        MediaView media = container.findViewById(R.id.dalmeria_ad_media);
        File file = adSession.cache.entry.payload;
        // With no downloaded file, the view comes back unbound and player stays null, which every
        // later callback checks.
        if (media == null || file == null) {
            return media;
        }
        player = media.setVideo(Uri.fromFile(file));
        player.setOnEventListener(this);
        adSession.mediaView = media;
        player.setPlayWhenReady(Boolean.TRUE);
        return media;
    }

    @Override
    public Button createCtaButton() {
        Button cta = container.findViewById(R.id.dalmeria_ad_cta);
        bindTexts((TextView) container.findViewById(R.id.dalmeria_ad_title), null, cta);
        return cta;
    }

    @Override
    public View createAdLabelView() {
        return container.findViewById(R.id.dalmeria_ad_label);
    }

    @Override
    public void onProgress(int positionMs, int durationMs) {
        if (progressListener != null) {
            progressListener.onProgress(positionMs, durationMs);
        }
    }

    @Override
    public void onCompleted() {
        if (stateListener != null) {
            stateListener.onCompleted();
        }
    }

    @Override
    public void onError(int what) {
        if (stateListener != null) {
            // An error closes the host activity only when a state listener is set; otherwise it is
            // ignored.
            stateListener.host.activity.finish();
        }
    }

    @Override
    public void onAdShown() {
        // A dismissed ad is not resumed when it is shown again.
        if (player != null && !dismissed) {
            player.setPlayWhenReady(Boolean.TRUE);
        }
    }

    @Override
    public void onAdHidden() {
        if (player != null) {
            player.setPlayWhenReady(Boolean.FALSE);
        }
    }

    @Override
    public void onRelease() {
        if (player != null) {
            // Detaching first keeps late player events from reaching this renderer after release.
            player.setOnEventListener(null);
            player.setPlayWhenReady(Boolean.FALSE);
        }
    }
}
