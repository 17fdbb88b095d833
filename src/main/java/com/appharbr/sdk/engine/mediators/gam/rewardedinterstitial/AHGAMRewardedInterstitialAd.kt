package com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/** The publisher's handle on a GAM rewarded interstitial: holds the ad once it loaded and passed. */
class AHGAMRewardedInterstitialAd {
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
