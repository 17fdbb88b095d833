package com.dalmeria.sdk;

/**
 * AdListener of a rewarded video, told when the video has played to its end and the reward is
 * earned.
 */
public interface RewardAdListener extends AdListener {
    void onVideoCompleted();

    void onRewarded();
}
