package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/** The publisher's handle on an AdMob rewarded interstitial: holds the ad once it loaded and passed. */
class AHAdmobRewardedInterstitialAd {
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
