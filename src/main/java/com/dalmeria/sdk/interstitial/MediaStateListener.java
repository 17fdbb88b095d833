package com.dalmeria.sdk.interstitial;

import com.dalmeria.sdk.reward.RewardVideoView;

/**
 * The video played to its end: a rewarded video gives its reward, then the end card or overlay
 * takes over.
 */
public final class MediaStateListener {
    public final VideoInterstitialView host;

    public MediaStateListener(VideoInterstitialView host) {
        this.host = host;
    }

    public void onCompleted() {
        if (host instanceof RewardVideoView) {
            ((RewardVideoView) host).onVideoCompleted();
        }
        if (host.endCardPresenter != null) {
            host.endCardPresenter.onCountdownEnd();
        }
        host.dismissAllowed();
        if (host.mediaPresenter != null) {
            host.mediaPresenter.dismissed = true;
        }
    }
}
