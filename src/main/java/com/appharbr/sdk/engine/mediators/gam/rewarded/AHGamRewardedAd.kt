package com.appharbr.sdk.engine.mediators.gam.rewarded

import com.google.android.gms.ads.rewarded.RewardedAd

/** The handle on a GAM rewarded ad that the SDK tracks. */
class AHGamRewardedAd {
    var rewardedAd: RewardedAd? = null
}
