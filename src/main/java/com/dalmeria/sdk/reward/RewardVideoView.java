package com.dalmeria.sdk.reward;

import android.app.Activity;

import com.dalmeria.sdk.AdListener;
import com.dalmeria.sdk.RewardAdListener;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.interstitial.VideoInterstitialView;
import com.dalmeria.sdk.launch.AdActivityLauncher;

import java.lang.ref.WeakReference;

/**
 * The screen of a rewarded video: the reward is earned when the video plays to its end; closing
 * before that first asks (RewardRetainDialog) whether to give it up.
 */
public class RewardVideoView extends VideoInterstitialView {
    public static WeakReference<RewardVideoView> current;

    public boolean rewarded;

    public RewardVideoView(Activity activity) {
        super(activity);
        current = new WeakReference<>(this);
    }

    /**
     * Offers to go on watching; false once the reward is earned.
     */
    public boolean retain() {
        if (rewarded) {
            return false;
        }
        if (mediaPresenter != null) {
            mediaPresenter.onAdHidden();
        }
        AdActivityLauncher.openDialog(activity, RewardRetainDialog.class);
        return true;
    }

    public void onVideoCompleted() {
        if (rewarded) {
            return;
        }
        rewarded = true;
        AdListener listener = ((AbstractAd) ad).listener;
        if (listener instanceof RewardAdListener) {
            ((RewardAdListener) listener).onVideoCompleted();
            ((RewardAdListener) listener).onRewarded();
        }
    }

    public static RewardVideoView current() {
        WeakReference<RewardVideoView> view = current;
        return view != null ? view.get() : null;
    }
}
