/*
 * Banner-markup interstitial that reuses the banner ad's rendering and adds a full-screen show
 * flow. show() stores the caller's activity in a weak reference and rejects the call when the ad
 * is expired, destroyed or already has an impression. It then launches BannerInterstitialView with
 * this ad, and only after a successful launch hands off to InterstitialAdLoader.showAd, which
 * reports the show and the impression. getContext() looks first at the stored activity, then at
 * the tracked current activity.
 */
package com.dalmeria.sdk.interstitial;

import android.app.Activity;
import android.content.Context;

import com.dalmeria.sdk.InterstitialAd;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.banner.BannerAd;
import com.dalmeria.sdk.launch.AdActivityLauncher;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.touch.ActivityTracker;

import java.lang.ref.WeakReference;

public final class BannerInterstitialAd extends BannerAd implements InterstitialAd {
    /**
     * Set by show() before any validity check, so a rejected show still replaces it; the weak
     * reference keeps the ad from holding a finished activity alive.
     */
    public WeakReference activityRef;

    public BannerInterstitialAd(
            Context context,
            AdBaseParams loadState,
            AdRequest2 request,
            AdConfigStore adConfig,
            RequestQueue networkService,
            AdEventReporter eventSender,
            long createTimestamp
    ) {
        super(context, loadState, request, adConfig, networkService, eventSender, createTimestamp);
    }

    @Override
    public final Context getContext() {
        // Lookup order is the activity given to show(), then the tracked current activity; a
        // cleared weak reference yields null and falls through to the next source.
        Context c = null;
        if (activityRef != null) {
            c = (Context) activityRef.get();
        }
        if (c == null) {
            if (ActivityTracker.currentActivity != null) {
                c = ActivityTracker.currentActivity.get();
            }
        }
        // Without any activity the stored context is used, otherwise the base lookup
        if (c == null) {
            return context;
        }
        return super.getContext();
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
        // showAd marks this event, so a second show() on the same ad fails here with
        // ALREADY_SHOWN.
        if (eventLog.hasEvent("ad_impression")) {
            reportDisplayFailure(AdError.ALREADY_SHOWN);
            return;
        }

        final boolean launched = AdActivityLauncher.launch(activity, BannerInterstitialView.class, this);
        if (!launched) {
            reportDisplayFailure(AdError.LAUNCH_FAILED);
            return;
        }

        // Reached only after a successful launch, so a failed launch reports neither a show nor an
        // impression.
        InterstitialAdLoader.showAd(this, null);
    }
}
