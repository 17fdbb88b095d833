/*
 * Moves both outcomes of a video ad's preparation onto the main thread and hands them to the
 * loader: success fills the loader's current ad, and failure reports the error together with that
 * ad and its data.
 */
package com.dalmeria.sdk.interstitial;

import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.ad.ResultCallback;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.load.AdLoader;
import com.dalmeria.sdk.thread.MainHandler;

/**
 * Finishes the load of a video ad on the main thread once its VAST and media are in.
 */
public final class VideoLoadCallback implements ResultCallback {
    public final AdLoader loader;

    public VideoLoadCallback(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        // ensureInit comes first because the post below reads MainHandler.handler.
        MainHandler.ensureInit();
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                // The current ad is read when the task runs on the main thread, not when onSuccess
                // is called.
                loader.onAdFilled(loader.currentAd());
            }
        });
    }

    @Override
    public void onFailure(final AdError error) {
        MainHandler.ensureInit();
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                Ad ad = loader.currentAd();
                loader.onAdFilledError(ad, ad != null ? ((AbstractAd) ad).adData : null, error);
            }
        });
    }
}
