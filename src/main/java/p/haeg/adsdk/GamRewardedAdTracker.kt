package p.haeg.adsdk

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Tracks a GAM rewarded ad that another network renders through GAM: the callback in the params goes
 * on the ad, the ad is reported, and a block is passed to the given listener.
 */
class GamRewardedAdTracker(
    private val mediationParams: MediationParams,
    private val blockReasonListener: BlockReasonListener
) : AdapterBase<AHGamRewardedAd>(mediationParams) {

    fun track(ad: RewardedAd?) {
        ad ?: return
        adReference.get()?.rewardedAd = ad
        (mediationParams.listener as? FullScreenContentCallback)?.let { ad.fullScreenContentCallback = it }
        reportAdLoaded(ad, AdInfo(AdSdk.GAM, ad, AdFormat.REWARDED, adUnitId), "GamRewardedAdTracker")
        adData?.let { data ->
            adLoadListener = data.adHandler
            data.adHandler.onAdLoaded(data.adNetworkView)
        }
    }

    override fun handleBlockReasons(reasons: Array<AdBlockReason>?) {
        super.handleBlockReasons(reasons)
        blockReasonListener.onAdBlocked(reasons)
    }
}
