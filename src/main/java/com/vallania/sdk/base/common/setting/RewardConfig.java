/*
 * Keeps the reward info of each ad type and placement in a map guarded by the object's lock. Every
 * miss returns the same default instance, so changing a returned default changes it for every
 * placement that has none.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.AdTypeKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The reward of each placement; a placement without one gets the default (flag 1, no id).
 */
public final class RewardConfig {

    public static final class RewardInfo {
        /** 1: the ad rewards the user. */
        public int rewardFlag = 1;
        public String rewardId = "";
        public String rewardName = "";
        public int rewardAmount;
    }

    private final Map<String, RewardInfo> rewards = new HashMap<>();
    private final RewardInfo defaultInfo = new RewardInfo();

    public synchronized void put(AdTypeKey type, String placementId, RewardInfo info) {
        // The key is the type's toString, a slash and the placement id. A second put for the same
        // pair replaces the first.
        rewards.put(type + "/" + placementId, info);
    }

    public synchronized RewardInfo getRewardInfo(AdTypeKey type, String placementId) {
        RewardInfo info = rewards.get(type + "/" + placementId);
        return info != null ? info : defaultInfo;
    }

    public RewardInfo getConfig(AdTypeKey type, String placementId) {
        return getRewardInfo(type, placementId);
    }
}
