package p.haeg.adsdk

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.rewardedad.POBRewardedAd

/**
 * The handler of a rewarded ad that is shown through GAM: [loadCallback] goes on the GAM ad, tells
 * this handler when it is shown, clicked and closed, and passes each event on to the PubMatic
 * listener and to the callback it replaced on the GAM ad.
 */
open class AdHandler @JvmOverloads constructor(
    private val ad: POBRewardedAd? = null,
    private val gamAd: RewardedAd? = null,
    private val listener: POBRewardedAd.POBRewardedAdListener? = null
) : AdLoadListener {

    private val replaced = gamAd?.fullScreenContentCallback

    val loadCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            onAdShown(gamAd)
            listener?.onAdOpened(ad)
            replaced?.onAdShowedFullScreenContent()
        }

        override fun onAdImpression() {
            listener?.onAdImpression(ad)
            replaced?.onAdImpression()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            listener?.onAdFailedToShow(ad, POBError(adError.code, adError.message))
            replaced?.onAdFailedToShowFullScreenContent(adError)
        }

        override fun onAdClicked() {
            this@AdHandler.onAdClicked()
            listener?.onAdClicked(ad)
            replaced?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            onAdClosed()
            listener?.onAdClosed(ad)
            replaced?.onAdDismissedFullScreenContent()
        }
    }

    /** Detaches from the GAM ad, giving it back the callback it had. */
    fun destroy() {
        if (gamAd?.fullScreenContentCallback === loadCallback) gamAd.fullScreenContentCallback = replaced
    }
}
