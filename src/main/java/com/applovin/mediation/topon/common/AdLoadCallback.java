package com.applovin.mediation.topon.common;

/**
 * Takes a load on from SdkManager once its load context is ready, on the thread that requested the
 * load.
 */
public interface AdLoadCallback
{
    void onLoadReady(LoadContext loadContext);
}
