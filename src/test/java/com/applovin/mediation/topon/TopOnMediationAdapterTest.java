/*
 * Tests TopOnMediationAdapter from MAX's side, with MaxHost playing MAX and StandInSdk recording
 * in static fields what the adapter asked of the TopOn SDK. Each test resets the adapter's
 * once-per-process init flag, creates a fresh adapter by class name and sets up an activity. It
 * then initialises the adapter with "a5f0_k9c1", which the tests expect to become app id "a5f0"
 * and key "k9c1". Loads and shows go through the adapter's MAX entry points with parameters built
 * by MaxHost.load, and each MaxHost.Listener records the callback names in order, so the
 * assertions compare whole call sequences.
 */
package com.applovin.mediation.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.StandInSdk;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The adapter's jobs, each from its MAX entry point: MAX creates the adapter by class name,
 * initialises it, and loads and shows ads through it (see MaxHost).
 */
@RunWith(RobolectricTestRunner.class)
public class TopOnMediationAdapterTest
{
    private TopOnMediationAdapter adapter;
    private Activity activity;

    @Before
    public void setUp() throws Exception
    {
        // The init flag is static, so without this reset an earlier test's initialisation would
        // make this test's initialize skip SDK set-up, and the StandInSdk values it checks would
        // be left over from before.
        MaxHost.newProcess();
        adapter = (TopOnMediationAdapter) MaxHost.createAdapter();
        // setup() takes the activity through create, start and resume, so it can host ad views and
        // show full-screen ads.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeAppliesConsentAndKeysOncePerProcess() throws Exception
    {
        // Consent false is expected to become GDPR level 1. The completion is recorded as "status
        // message", and a null message gives "INITIALIZED_SUCCESS null".
        assertEquals("INITIALIZED_SUCCESS null", MaxHost.initialize(adapter, "a5f0_k9c1", false));
        assertEquals("a5f0", StandInSdk.appId);
        assertEquals("k9c1", StandInSdk.appKey);
        assertEquals(Integer.valueOf(1), StandInSdk.gdprLevel);
        assertEquals("max", StandInSdk.customMap.get("mediation_platform"));

        // Another adapter in the same process reports success and leaves the SDK as it is.
        assertEquals("INITIALIZED_SUCCESS null", MaxHost.initialize(MaxHost.createAdapter(), "other_key", true));
        // The second adapter passed a different key and consent true, yet the id and GDPR level
        // stay as the first init left them, because the flag was already set.
        assertEquals("a5f0", StandInSdk.appId);
        assertEquals(Integer.valueOf(1), StandInSdk.gdprLevel);
    }

    @Test
    public void initializeFailsWithoutAppIdAndKey()
    {
        // "a5f0" has no second part after an underscore, so there is no key, and initialisation
        // completes with failure and the message "init failed".
        assertEquals("INITIALIZED_FAILURE init failed", MaxHost.initialize(adapter, "a5f0", true));
    }

    @Test
    public void reportsVersions()
    {
        assertEquals("stand-in", adapter.getSdkVersion());
        assertEquals("1.1.1", adapter.getAdapterVersion());
    }

    @Test
    public void interstitialLoadsAndShowsOnce()
    {
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        MaxHost.Listener load = new MaxHost.Listener();
        MaxHost.Listener show = new MaxHost.Listener();
        MaxAdapterResponseParameters parameters = MaxHost.load("unit-inter", "inter1_line4", MaxHost.ecpm(4));

        adapter.loadInterstitialAd(parameters, activity, load.as(MaxInterstitialAdapterListener.class));
        assertEquals(Collections.singletonList("onInterstitialAdLoaded"), load.calls);

        adapter.showInterstitialAd(parameters, activity, show.as(MaxInterstitialAdapterListener.class));
        // The ad was used up by the first show, so this second show reports a display failure with
        // the message "not ready" rather than showing again.
        adapter.showInterstitialAd(parameters, activity, show.as(MaxInterstitialAdapterListener.class));
        assertEquals(Arrays.asList("onInterstitialAdDisplayed", "onInterstitialAdHidden", "onInterstitialAdDisplayFailed not ready"), show.calls);
    }

    @Test
    public void loadFailuresReachMax()
    {
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        MaxHost.Listener listener = new MaxHost.Listener();

        // The placement "_line" has nothing before its underscore, and the load fails with a
        // parameter error naming the placement id.
        adapter.loadInterstitialAd(MaxHost.load("unit-inter", "_line", MaxHost.ecpm(4)), activity, listener.as(MaxInterstitialAdapterListener.class));
        // Without local extras the stand-in has no ad to fill with, and TopOn's code goes to MAX.
        adapter.loadRewardedAd(MaxHost.load("unit-rv", "rv0", null), activity, listener.as(MaxRewardedAdapterListener.class));
        // One listener serves both loads, and the expected list shows that both failures are
        // reported synchronously and in call order.
        assertEquals(Arrays.asList("onInterstitialAdLoadFailed error params: placement id",
                "onRewardedAdLoadFailed code: 4001, desc: no fill for placement rv0"), listener.calls);
    }

    @Test
    public void rewardedLoadsShowsAndRewards()
    {
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        MaxHost.Listener load = new MaxHost.Listener();
        MaxHost.Listener show = new MaxHost.Listener();
        Bundle server = new Bundle();
        server.putInt("amount", 25);
        server.putString("currency", "gems");
        // The rewarded unit's server parameters carry the reward that MAX passes on to the user.
        MaxAdapterResponseParameters parameters = MaxHost.load("unit-rv", "rv1", MaxHost.ecpm(9), server);

        adapter.loadRewardedAd(parameters, activity, load.as(MaxRewardedAdapterListener.class));
        assertEquals(Collections.singletonList("onRewardedAdLoaded"), load.calls);

        adapter.showRewardedAd(parameters, activity, show.as(MaxRewardedAdapterListener.class));
        assertEquals(Arrays.asList("onRewardedAdDisplayed", "onUserRewarded", "onRewardedAdHidden"), show.calls);
        // Index 1 matches the second recorded call, onUserRewarded, whose argument is the
        // MaxReward made from amount 25 and currency "gems".
        MaxReward reward = (MaxReward) show.arguments.get(1);
        assertEquals(25, reward.getAmount());
        assertEquals("gems", reward.getLabel());
    }

    @Test
    public void adViewsLoadInTheirSizeShowAndClick()
    {
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        MaxAdFormat[] formats = {MaxAdFormat.BANNER, MaxAdFormat.MREC, MaxAdFormat.LEADER};
        // The expected sizes in dp, index by index with formats; they are converted with dpToPx
        // below before being compared with the view's layout params.
        int[][] sizes = {{320, 50}, {300, 250}, {728, 90}};
        for (int i = 0; i < formats.length; i++)
        {
            MaxHost.Listener listener = new MaxHost.Listener();
            adapter.loadAdViewAd(MaxHost.load("unit-view", "view" + i, MaxHost.ecpm(2)), formats[i], activity, listener.as(MaxAdViewAdapterListener.class));
            // Runs the tasks posted to the main looper, so the load callback has arrived before
            // the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("onAdViewAdLoaded"), listener.calls);

            View view = (View) listener.arguments.get(0);
            assertEquals(AppLovinSdkUtils.dpToPx(activity, sizes[i][0]), view.getLayoutParams().width);
            assertEquals(AppLovinSdkUtils.dpToPx(activity, sizes[i][1]), view.getLayoutParams().height);
            // Attaching the view to the window is what produces onAdViewAdDisplayed; the click
            // then adds onAdViewAdClicked to the same listener.
            activity.setContentView(view);
            view.performClick();
            assertEquals(Arrays.asList("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked"), listener.calls);
        }
    }

    @Test
    public void nativeLoadsRendersAndReportsInteraction() throws Exception
    {
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        MaxHost.Listener listener = new MaxHost.Listener();
        Map<String, Object> extras = MaxHost.ecpm(3);
        extras.put("title", "Pizza party");
        extras.put("description", "Spell the toppings");
        extras.put("cta", "Play");

        adapter.loadNativeAd(MaxHost.load("unit-native", "native1", extras), activity, listener.as(MaxNativeAdAdapterListener.class));
        // The ad is built on MAX's caching executor and delivered on the UI thread.
        for (int i = 0; i < 500 && listener.calls.isEmpty(); i++)
        {
            // Waits at most 500 × 10 ms, about 5 s. Each pass sleeps so the executor can build the
            // ad, then drains the main looper where the ad is delivered.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("onNativeAdLoaded"), listener.calls);
        MaxNativeAd nativeAd = (MaxNativeAd) listener.arguments.get(0);
        assertEquals("Pizza party", nativeAd.getTitle());
        assertEquals("Play", nativeAd.getCallToAction());

        // A MAX template view built on the mediated ad. prepareForInteraction must return true for
        // its views to report clicks.
        MaxNativeAdView adView = new MaxNativeAdView(nativeAd, "medium_template_1", activity);
        assertTrue(nativeAd.prepareForInteraction(Collections.singletonList(adView.getTitleTextView()), adView));
        // The click yields both displayed and clicked, so preparing for interaction alone reports
        // no display.
        adView.getTitleTextView().performClick();
        assertEquals(Arrays.asList("onNativeAdLoaded", "onNativeAdDisplayed", "onNativeAdClicked"), listener.calls);
    }

    @Test
    public void destroyReleasesTheBanner()
    {
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        MaxHost.Listener listener = new MaxHost.Listener();
        adapter.loadAdViewAd(MaxHost.load("unit-view", "view9", MaxHost.ecpm(2)), MaxAdFormat.BANNER, activity, listener.as(MaxAdViewAdapterListener.class));
        shadowOf(Looper.getMainLooper()).idle();

        // After onDestroy the banner no longer reports to MAX, so the click below adds nothing,
        // not even onAdViewAdDisplayed.
        adapter.onDestroy();
        ((View) listener.arguments.get(0)).performClick();
        assertEquals(Collections.singletonList("onAdViewAdLoaded"), listener.calls);
    }
}
