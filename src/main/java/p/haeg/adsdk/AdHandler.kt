package p.haeg.adsdk

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.rewardedad.POBRewardedAd

/**
 * The handler of a rewarded ad that is shown through GAM: [loadCallback] goes on the GAM ad and tells
 * this handler when it is shown, clicked and closed.
 */
open class AdHandler @JvmOverloads constructor(
    private val ad: POBRewardedAd? = null,
    private val gamAd: RewardedAd? = null,
    private val listener: POBRewardedAd.POBRewardedAdListener? = null
) : AdLoadListener {

    val loadCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            onAdShown(gamAd)
        }

        override fun onAdClicked() {
            this@AdHandler.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            onAdClosed()
        }
    }

    /** Detaches from the GAM ad. */
    fun destroy() {
        if (gamAd?.fullScreenContentCallback === loadCallback) gamAd.fullScreenContentCallback = null
    }
}
