/*
 * Video interstitial ad that holds the parsed video bid and shows it in a full-screen screen
 * class, VideoInterstitialView unless a subclass overrides getViewClass. show() applies the same
 * checks as the banner interstitial and ends in InterstitialAdLoader.showAd once the launch
 * succeeds. progress is filled in by the view from the end card's timer type when views are bound.
 * getContext() prefers an activity and falls back to the stored context.
 */
package com.dalmeria.sdk.interstitial;

import android.app.Activity;
import android.content.Context;

import com.dalmeria.sdk.InterstitialAd;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.launch.AdActivityLauncher;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.render.BaseAdView;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.touch.ActivityTracker;

import java.lang.ref.WeakReference;

public class VideoInterstitialAd extends BaseAdView implements InterstitialAd {
    /**
     * Set by show() before the validity checks; held weakly so the ad does not keep the activity
     * alive.
     */
    public WeakReference  activityRef;
    /**
     * Written by VideoInterstitialView.bindViews from the end card presenter's getTimerType; stays
     * 0 until then or when there is no end card.
     */
    public int            progress = 0;

    public VideoInterstitialAd(
            Context context,
            AdBaseParams loadState,
            AdRequest2 request,
            AdConfigStore adConfig,
            RequestQueue networkService,
            AdEventReporter eventSender,
            long createTimestamp,
            MediaDownloader requestParams
    ) {
        super(context, loadState, request, adConfig, networkService, eventSender, createTimestamp, requestParams);
    }

    @Override
    public final Context getContext() {
        // Lookup order is show()'s activity, then the tracked current activity, then the stored
        // context; the result is null only when all three are null.
        Context c = null;
        if (activityRef != null) {
            c = (Context) activityRef.get();
        }
        if (c == null) {
            if (ActivityTracker.currentActivity == null) {
                c = null;
            } else {
                c = (Context) ActivityTracker.currentActivity.get();
            }
        }
        if (c == null) {
            c = context;
        }
        return (c != null) ? c : null;
    }

    @Override
    public final Context getAppContext() {
        // Always the application context of the stored context, whatever activity is current.
        return context.getApplicationContext();
    }

    /**
     * The class that show() launches; the method is not final, so a subclass can launch a
     * different screen.
     */
    public Class getViewClass() {
        return VideoInterstitialView.class;
    }

    @Override
    public final void show(final Activity activity) {
        if (activity == null) {
            reportDisplayFailure(AdError.NO_ACTIVITY);
            return;
        }

        this.activityRef = new WeakReference(activity);
        // Checks run in the order expired, destroyed, already shown, and only the first failing
        // one is reported.
        if (isExpired()) {
            reportDisplayFailure(AdError.EXPIRED);
            return;
        }
        if (eventLog.hasEvent("ad_destroy")) {
            reportDisplayFailure(AdError.DESTROYED);
            return;
        }
        // showAd marks this event, so a second show() on the same ad fails here.
        if (eventLog.hasEvent("ad_impression")) {
            reportDisplayFailure(AdError.ALREADY_SHOWN);
            return;
        }

        final boolean launched = AdActivityLauncher.launch(activity, getViewClass(), this);
        if (!launched) {
            reportDisplayFailure(AdError.LAUNCH_FAILED);
            return;
        }

        InterstitialAdLoader.showAd(this, null);
    }
}
