/*
 * Intercepts IronSource rewarded-video rewards. findRewardListener locates a
 * RewardedVideoSmashListener inside the ad by type at params.adInfo.index, and onRewardGranted
 * calls its onRewardedVideoAdRewarded. The reward item type is Unit, so getRewardItem only calls
 * the empty onAdShown. Factory.create returns null unless isClassAvailable reports the listener
 * class.
 */
package p.haeg.adsdk

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener

internal class RewardedVideoInterceptor(
    mediationRewardInterceptorParams: RewardInterceptorParams<RewardedVideoSmashListener>
) : BaseRewardInterceptor<RewardedVideoSmashListener, Unit>(mediationRewardInterceptorParams) {

    override fun findRewardListener(ad: Any): RewardedVideoSmashListener? {
        return AdReflectionHelper.findByType(
            RewardedVideoSmashListener::class.java,
            ad,
            params.adInfo.index
        )
    }

    override fun getRewardItem(ad: Any) {
        onAdShown(ad)
    }

    /**
     * If no listener was found, nothing is called.
     */
    override fun onRewardGranted(rewardListener: RewardedVideoSmashListener?, rewardItem: Unit) {
        rewardListener?.onRewardedVideoAdRewarded()
    }

    // This listener type carries no reward item to read.
    fun onAdShown(ad: Any) {
    }

    companion object Factory {
        fun create(
            mediationRewardInterceptorParams: RewardInterceptorParams<RewardedVideoSmashListener>
        ): RewardedVideoInterceptor? {
            return if (ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener")) {
                RewardedVideoInterceptor(mediationRewardInterceptorParams)
            } else {
                null
            }
        }
    }
}
