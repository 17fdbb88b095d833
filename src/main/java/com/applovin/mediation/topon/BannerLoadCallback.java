/*
 * Holds what a banner load needs and, once the load coordinator reports the load context ready,
 * hands it to a BannerLoadTask on the UI thread. BannerLoadTask reads these fields, and
 * BannerEventListener reads them through that task.
 */
package com.applovin.mediation.topon;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.topon.common.AdLoadCallback;
import com.applovin.mediation.topon.common.LoadContext;
import com.applovin.sdk.AppLovinSdkUtils;

class BannerLoadCallback implements AdLoadCallback {

    final TopOnMediationAdapter adapter;
    final Activity activity;
    final MaxAdViewAdapterListener listener;
    final MaxAdFormat format;
    final MaxAdapterResponseParameters parameters;

    BannerLoadCallback(TopOnMediationAdapter adapter, Activity activity, MaxAdViewAdapterListener listener, MaxAdFormat format, MaxAdapterResponseParameters parameters) {

        this.adapter = adapter;
        this.activity = activity;
        this.listener = listener;
        this.format = format;
        this.parameters = parameters;
    }

    @Override
    public void onLoadReady(LoadContext loadContext) {
        // The task creates an ATBannerView, an Android view, so it is posted to the UI thread
        // rather than run on the calling thread.
        AppLovinSdkUtils.runOnUiThread(new BannerLoadTask( this, loadContext));
    }
}
