/*
 * Connects an interstitial activity's web view events to the activity. A click closes the ad when
 * click invalidation is switched on, the init delay has passed and a random draw hits the
 * configured rate. Otherwise the click fires the clicked callback and hands the URL to
 * ClickHandler. Ready starts an OMID session at most once and fires the show callback only the
 * first time, guarded by isLoaded. Close just calls closeAd.
 */
package com.nornelix.ad;

import com.iab.omid.library.algorixco.adsession.FriendlyObstructionPurpose;
import com.nornelix.base.AlxLogLevel;
import com.nornelix.entity.AlxTracker;
import com.nornelix.view.interstitial.AlxBaseInterstitialFullScreenWebActivity;

import java.util.concurrent.ConcurrentHashMap;

public final class InterstitialWebListener implements WebViewCallback {

    public final AlxBaseInterstitialFullScreenWebActivity activity;

    public InterstitialWebListener(AlxBaseInterstitialFullScreenWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void close() {
        AlxBaseInterstitialFullScreenWebActivity activity = this.activity;
        ConcurrentHashMap instanceMap = AlxBaseInterstitialFullScreenWebActivity.interstitialListeners;
        activity.closeAd();
    }


    @Override
    public void onClick(String url) {
        AlxBaseInterstitialFullScreenWebActivity activity = this.activity;
        // A sampled click after the configured delay closes the ad instead of opening it
        boolean shouldNotStartToClick = false;
        try {
            // Invalidation needs all of these: videoExt present, delaySwitch 1 with at least
            // delaySeconds elapsed since the stored SDK init time, and clkInvalidSwitch 1. For
            // example, clkInvalidRate 0.3 gives intRate 30, and a draw from 1 to 100 closes the ad
            // when it is 30 or less.
            if (activity.videoExt != null && UserConfig.isDelayedAfterInit(activity,
                    activity.videoExt) && activity.videoExt.clkInvalidSwitch == 1) {
                shouldNotStartToClick = UserConfig.isSampled(activity.videoExt.clkInvalidRate);
            }
        } catch (Exception e) {
            AlxLog.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
        }
        if (shouldNotStartToClick) {
            AlxLog.info(AlxLogLevel.MARK, "AlxInterWebActivity", "config clkinvalid close");
            activity.closeAd();
        } else {
            if (activity.adListener != null) {
                activity.adListener.onInterstitialAdClicked();
            }
            try {
                if (activity.uiData != null) {
                    activity.trackViewTime = true;
                    ClickCallback clickCallback = new ClickCallback(activity);
                    // The clicked callback has already fired even if click handling then throws;
                    // that failure is reported and logged.
                    ClickHandler.handleClick(activity, activity.uiData.clickInfo, url, clickCallback);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
                AlxLog.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
            }
        }
    }

    @Override
    public void onAdEvent() {
        AlxTracker tracker = activity.tracker;
        int state = SdkState.flag;
    }

    @Override
    public void onError(String reason) {
        AlxTracker tracker = activity.tracker;
        int state = SdkState.flag;
    }

    @Override
    public void onReady() {
        int state = SdkState.flag;
        // The OMID session starts only once, if uiData allows it; a later page finish keeps the
        // running session. A failure there is logged and does not block the show callback.
        if (activity.helper == null && activity.uiData != null && OmidSession.isEnabled(activity.uiData.omidData)) {
            try {
                // Registers the close button as a friendly obstruction of the OMID session
                activity.helper = new OmidSession(activity.activity
                        , activity.alxAdWebView);
                activity.helper.addFriendlyObstruction(activity.closeButton, FriendlyObstructionPurpose.CLOSE_AD,
                        "close");
                activity.helper.start();
            } catch (Exception e) {
                AlxLog.error(AlxLogLevel.ERROR, "AlxInterWebActivity", e.getMessage());
            }
        }
        // onPageFinished calls onReady on every load, so isLoaded makes the show callback fire
        // once per activity; with no adListener the flag stays false.
        if (activity.adListener != null && !activity.isLoaded) {
            activity.isLoaded = true;
            activity.adListener.onInterstitialAdShow();
        }
    }
}
