package com.nornelix.ad;

import com.nornelix.view.interstitial.AlxBaseInterstitialFullScreenWebActivity;

/**
 * Finishes the interstitial once its measurement session has had time to end.
 */
public final class CloseTask implements Runnable {
    private final AlxBaseInterstitialFullScreenWebActivity activity;

    public CloseTask(AlxBaseInterstitialFullScreenWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
