package com.dalmeria.sdk.interstitial;

import com.dalmeria.sdk.common.view.OnCloseListener;

/**
 * Closes a banner interstitial once it may be closed.
 */
public final class CloseClickListener implements OnCloseListener {
    public final BannerInterstitialView host;

    public CloseClickListener(BannerInterstitialView host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        if (host.closeable) {
            host.activity.finish();
        }
    }
}
