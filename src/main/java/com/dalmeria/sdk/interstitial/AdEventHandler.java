package com.dalmeria.sdk.interstitial;

import com.dalmeria.sdk.common.view.OnCloseListener;
import com.dalmeria.sdk.reward.RewardVideoView;

/**
 * Close pressed while the video plays: a rewarded video first asks whether to give up the reward;
 * otherwise the end card or overlay takes over, or the screen closes.
 */
public final class AdEventHandler implements OnCloseListener {
    public final VideoInterstitialView host;

    public AdEventHandler(VideoInterstitialView host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        if (host instanceof RewardVideoView && ((RewardVideoView) host).retain()) {
            return;
        }
        if (host.mediaPresenter != null) {
            host.mediaPresenter.onAdHidden();
        }
        if (!host.dismissAllowed()) {
            host.activity.finish();
        }
    }
}
