/*
 * Continues a rewarded load once the load coordinator supplies a LoadContext. It sets the
 * impression key and installs a RewardedEventListener on the adapter's ATRewardVideoAd. Bidding
 * loads then get the bid floor and tracking map. Other loads fail for groups 2 and 3, or skip the
 * request for keys already loaded. loadRewardedAd must have created rewardVideoAd and cleared
 * impressionKey first.
 */
package com.applovin.mediation.topon;

import android.app.Activity;

import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.topon.common.AdLoadCallback;
import com.applovin.mediation.topon.common.LoadContext;

import java.util.HashMap;
import java.util.Map;

class RewardedLoadCallback implements AdLoadCallback {

    final TopOnMediationAdapter adapter;
    final MaxRewardedAdapterListener listener;
    final MaxAdapterResponseParameters parameters;

    final Activity activity;

    RewardedLoadCallback(TopOnMediationAdapter adapter, MaxRewardedAdapterListener listener, MaxAdapterResponseParameters parameters, Activity activity) {
        this.adapter = adapter;
        this.listener = listener;
        this.parameters = parameters;
        this.activity = activity;
    }

    @Override
    public void onLoadReady(LoadContext loadContext) {

        ATAdxBidFloorInfo adxBidFloorInfo = null;
        final PriceInfo priceInfo = loadContext.getPriceInfo();
        if (priceInfo != null && priceInfo.getPrice() > 0) {
            adapter.impressionKey = priceInfo.getImpressionKey();
        }
        // Installed before the branch, so a load started below reports through this listener with
        // this context and price.
        adapter.rewardVideoAd.setAdListener(new RewardedEventListener(this, loadContext, priceInfo));

        if (loadContext.isAdxBidding()) {

            adxBidFloorInfo = loadContext.getBidFloorInfo();

            Map<String, Object> map = loadContext.getTkExtra();
            if (map != null) {
                adapter.rewardVideoAd.setTKExtra(map);
            }
        } else {
            int group = loadContext.getGroupType();
            if (group == 2) {
                adapter.notifyLoadFailed(listener, "rv", "optimization group load");
                return;
            }

            if (group == 3) {
                adapter.notifyLoadFailed(listener, "rv", "optimization group load, in cold");
                return;
            }

            // Example: a second load whose price carries the same key as a load already recorded
            // by RewardedEventListener skips rewardVideoAd.load and goes straight to the revenue
            // check.
            if (adapter.impressionKey != null && AdRevenueTracker.hasLoaded(adapter.placementId, "rv", adapter.impressionKey)) {
                TopOnLogger.debug(TopOnMediationAdapter.getTag() + " placementId: " + adapter.placementId + ", hasLoaded -- check price");
                adapter.checkRevenueFloor(priceInfo, "rv", listener);
                return;
            }
        }

        Map<String, Object> map = parameters.getLocalExtraParameters();
        if (map != null) {
            Map<String, Object> localExtra = new HashMap<>(map);
            adapter.rewardVideoAd.setLocalExtra(localExtra);
        }
        // Starts the network request; the result reaches RewardedEventListener, with
        // adxBidFloorInfo null outside bidding.
        adapter.rewardVideoAd.load(activity, adxBidFloorInfo);
    }
}
