/*
 * These tests run the TopOn adapter inside the MaxHost harness. Each test first writes per-unit
 * strategy JSON with MaxHost.settings. It then loads interstitials whose extras set the reported
 * eCPM, and compares the listener's callbacks, in order, with the expected ones.
 * ATInterstitial.isAdReady shows whether the TopOn SDK still holds an ad for a placement.
 */
package com.applovin.mediation.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.anythink.interstitial.api.ATInterstitial;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/**
 * The floor rules that stand between a TopOn load and MAX, each from MAX's loadInterstitialAd with
 * the ad unit's strategy in SdkManager's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorRulesTest
{
    private TopOnMediationAdapter adapter;
    private Activity activity;
    private MaxHost.Listener listener;

    @Before
    public void setUp() throws Exception
    {
        // Each test starts a new host process, then creates and initializes the adapter inside it,
        // before any settings or loads.
        MaxHost.newProcess();
        adapter = (TopOnMediationAdapter) MaxHost.createAdapter();
        MaxHost.initialize(adapter, "a5f0_k9c1", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new MaxHost.Listener();
    }

    private void load(String adUnitId, String placementId, Map<String, Object> localExtras)
    {
        // Every call reports to the same listener, so calls builds up one entry per load, in load
        // order.
        adapter.loadInterstitialAd(MaxHost.load(adUnitId, placementId, localExtras), activity, listener.as(MaxInterstitialAdapterListener.class));
    }

    private boolean ready(String placementId)
    {
        // A new ATInterstitial for the placement is enough to ask whether an ad for it is still
        // loaded.
        return new ATInterstitial(activity, placementId).isAdReady();
    }

    @Test
    public void adxAdBelowTheFloorFailsAndGetsTheLossNoticeOnlyInGroupOne()
    {
        // Both units have a floor of 10 and differ only in group_type 2. An eCPM of 6 fails both,
        // but only the group-1 ad is dropped.
        MaxHost.settings("adx-1", "{\"adx_bidding\": true, \"floor_ecpm\": 10}");
        MaxHost.settings("adx-2", "{\"adx_bidding\": true, \"floor_ecpm\": 10, \"group_type\": 2}");

        load("adx-1", "pAdx1", MaxHost.ecpm(6));
        load("adx-2", "pAdx2", MaxHost.ecpm(6));

        assertEquals(Arrays.asList("onInterstitialAdLoadFailed no meet ecpm floor", "onInterstitialAdLoadFailed no meet ecpm floor"), listener.calls);
        // The ad that lost to the floor in group 1 was told so, and the SDK let it go.
        assertFalse(ready("pAdx1"));
        assertTrue(ready("pAdx2"));
    }

    @Test
    public void adxFloorRisesToTheEcpmThatMetIt() throws Exception
    {
        MaxHost.settings("adx-3", "{\"adx_bidding\": true, \"floor_ecpm\": 10}");

        // An eCPM of 12 meets the floor of 10, and the stored floor becomes 12.
        load("adx-3", "pAdx3", MaxHost.ecpm(12));
        assertEquals(12, new JSONObject(MaxHost.settings("adx-3")).getDouble("floor_ecpm"), 0);
        // An eCPM of 11 is now below the raised floor of 12, so this load fails.
        load("adx-3", "pAdx3", MaxHost.ecpm(11));

        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdLoadFailed no meet ecpm floor"), listener.calls);
    }

    @Test
    public void waterfallAdMustEarnTheImpressionPrice()
    {
        MaxHost.settings("wf-1", "{\"price\": 8}");

        // With a price of 8, an eCPM of 7 fails and an eCPM of exactly 8 loads.
        load("wf-1", "pWf1", MaxHost.ecpm(7));
        load("wf-1", "pWf1", MaxHost.ecpm(8));

        assertEquals(Arrays.asList("onInterstitialAdLoadFailed no meet ecpm floor", "onInterstitialAdLoaded"), listener.calls);
    }

    @Test
    public void optimisationGroupsFailWithoutLoading()
    {
        MaxHost.settings("group-2", "{\"group_type\": 2}");
        MaxHost.settings("group-3", "{\"group_type\": 3}");

        // Group types 2 and 3 both fail at once, and the message for group 3 adds "in cold".
        load("group-2", "pGroup2", MaxHost.ecpm(5));
        load("group-3", "pGroup3", MaxHost.ecpm(5));

        assertEquals(Arrays.asList("onInterstitialAdLoadFailed optimization group load",
                "onInterstitialAdLoadFailed optimization group load, in cold"), listener.calls);
        assertFalse(ready("pGroup2"));
        assertFalse(ready("pGroup3"));
    }

    @Test
    public void repeatedImpressionKeyRechecksTheLoadedAdUntilItMeetsAFloor()
    {
        // Two waterfall lines of one impression on the same placement, the dearer one first.
        MaxHost.settings("line-8", "{\"price\": 8, \"impression_key\": \"imp-1\"}");
        MaxHost.settings("line-5", "{\"price\": 5, \"impression_key\": \"imp-1\"}");

        // An eCPM of 6 fails price 8, but the ad stays ready on pLine under imp-1.
        load("line-8", "pLine", MaxHost.ecpm(6));
        // No "ecpm" extra: a load that reached the network would find no fill.
        load("line-5", "pLine", null);
        // No held ad is left to check again, so this load reaches the network and gets no fill.
        load("line-5", "pLine", null);

        assertEquals(Arrays.asList("onInterstitialAdLoadFailed no meet ecpm floor", "onInterstitialAdLoaded",
                "onInterstitialAdLoadFailed code: 4001, desc: no fill for placement pLine"), listener.calls);
    }
}
