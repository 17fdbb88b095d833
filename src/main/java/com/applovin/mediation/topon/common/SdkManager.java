package com.applovin.mediation.topon.common;

import android.content.Context;

import com.applovin.mediation.adapter.listeners.MaxAdapterListener;
import com.applovin.mediation.topon.TopOnLogger;
import com.applovin.mediation.topon.adapt.SdkEventAdapter;

/**
 * Decides how each load runs. The strategy of each MAX ad unit is kept in the app's settings
 * ("topon_ad_settings", see AdSettings), and an ad unit without one loads in the waterfall with no
 * price. An ADX ad that meets its floor raises the floor of the ad unit to its eCPM.
 */
public final class SdkManager
{
    public static final String SETTINGS = "topon_ad_settings";

    private static final SdkManager instance = new SdkManager();

    private SdkEventAdapter eventAdapter;

    private SdkManager()
    {
    }

    public static SdkManager getInstance()
    {
        return instance;
    }

    public void init(Context context, SdkEventAdapter eventAdapter)
    {
        this.eventAdapter = eventAdapter;
    }

    /**
     * Hands the callback the load context of the ad unit, on the caller's thread. The listener and
     * the extra stay with the caller, which reports the load's outcome.
     */
    public void requestLoad(Context context, String adUnitId, String placementId, MaxAdapterListener listener, Object extra, AdLoadCallback callback)
    {
        AdSettings adSettings = AdSettings.read(context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE), adUnitId);
        TopOnLogger.debug("requestLoad, adUnitId: " + adUnitId + ", placementId: " + placementId);
        callback.onLoadReady(new LoadContext(adSettings));
    }

    public void reportEcpm(AdSettings adSettings, double ecpm)
    {
        adSettings.saveFloorPrice(ecpm);
    }
}
