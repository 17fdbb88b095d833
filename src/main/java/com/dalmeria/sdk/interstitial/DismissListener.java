/*
 * Finishes the host's activity on every close, without the reward or end-card checks that
 * AdEventHandler makes.
 */
package com.dalmeria.sdk.interstitial;

import com.dalmeria.sdk.common.view.OnCloseListener;

/**
 * Closes the screen of a video ad.
 */
public final class DismissListener implements OnCloseListener {
    public final VideoInterstitialView host;

    public DismissListener(VideoInterstitialView host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        host.activity.finish();
    }
}
