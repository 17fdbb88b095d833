// Stand-in for ironSource LevelPlay's RewardedVideoSmashListener.
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoSmashListener {
    void onRewardedVideoAdRewarded();
}
