package p.haeg.adsdk

import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.rewardedad.POBRewardedAd

/** Tells how a PubMatic rewarded ad is rendered. */
object AdReceivedCheck {
    /** True when OpenWrap renders the ad itself, false when it holds a GAM rewarded ad. */
    fun check(ad: POBRewardedAd): Boolean = AdReflectionHelper.findByType(RewardedAd::class.java, ad, 1) == null
}
