/*
 * Continues an interstitial load once the load coordinator supplies a LoadContext. It fixes the
 * impression key and installs a fresh InterstitialEventListener on the adapter's ATInterstitial.
 * Bidding loads then carry the bid floor and extra tracking map. Other loads stop with NO_FILL for
 * group 2 or 3, or skip the request when the key was already loaded. loadInterstitialAd must have
 * created interstitialAd and cleared impressionKey first.
 */
package com.applovin.mediation.topon;

import android.app.Activity;

import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.topon.common.AdLoadCallback;
import com.applovin.mediation.topon.common.LoadContext;

import java.util.HashMap;
import java.util.Map;

class InterstitialLoadCallback implements AdLoadCallback {

    final TopOnMediationAdapter adapter;
    final MaxInterstitialAdapterListener listener;
    final MaxAdapterResponseParameters parameters;

    final Activity activity;

    InterstitialLoadCallback(TopOnMediationAdapter adapter, MaxInterstitialAdapterListener listener, MaxAdapterResponseParameters parameters, Activity activity) {

        this.adapter = adapter;
        this.listener = listener;
        this.parameters = parameters;
        this.activity = activity;
    }

    @Override
    public void onLoadReady(LoadContext loadContext) {

        ATAdxBidFloorInfo adxBidFloorInfo = null;
        final PriceInfo priceInfo = loadContext.getPriceInfo();
        // Only a positive price yields a key; with a price of 0 or no price the key stays null
        // from loadInterstitialAd, which forces a real request below.
        if (priceInfo != null && priceInfo.getPrice() > 0) {
            adapter.impressionKey = priceInfo.getImpressionKey();
        }
        adapter.interstitialAd.setAdListener(new InterstitialEventListener(this, loadContext, priceInfo));

        if (loadContext.isAdxBidding()) {

            adxBidFloorInfo = loadContext.getBidFloorInfo();

            Map<String, Object> map = loadContext.getTkExtra();
            if (map != null) {
                adapter.interstitialAd.setTKExtra(map);
            }
        } else {
            int group = loadContext.getGroupType();
            if (group == 2) {
                adapter.notifyLoadFailed(listener, "inter", "optimization group load");
                return;
            }

            if (group == 3) {
                adapter.notifyLoadFailed(listener, "inter", "optimization group load, in cold");
                return;
            }

            if (adapter.impressionKey != null && AdRevenueTracker.hasLoaded(adapter.placementId, "inter", adapter.impressionKey)) {
                TopOnLogger.debug(TopOnMediationAdapter.getTag() + " placementId: " + adapter.placementId + ", hasLoaded -- check price");
                adapter.checkRevenueFloor(priceInfo, "inter", listener);
                return;
            }
        }

        Map<String, Object> map = parameters.getLocalExtraParameters();
        if (map != null) {
            // The publisher extras are copied into a new map before being handed to the ad object;
            // with no extras nothing is set.
            Map<String, Object> localExtra = new HashMap<>(map);
            adapter.interstitialAd.setLocalExtra( localExtra );
        }
        // adxBidFloorInfo is null unless the bidding branch set it.
        adapter.interstitialAd.load(activity, adxBidFloorInfo);
    }
}
