package p.haeg.adsdk

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Stands in for the publisher's full-screen callback on a wrapped AdMob rewarded interstitial: each
 * event is passed to the ad's handler and to the publisher's callback. A dismiss waits for the ad's
 * pending events, then runs [DismissCallbackLambda].
 */
class FullScreenListener(private val loader: RewardedInterstitialLoader) : FullScreenContentCallback() {
    override fun onAdClicked() {
        loader.adLoadListener?.onAdClicked()
        loader.fullScreenCallback?.onAdClicked()
    }

    override fun onAdShowedFullScreenContent() {
        loader.adLoadListener?.onAdShown(loader.adReference.get()?.rewardedInterstitialAd)
        loader.fullScreenCallback?.onAdShowedFullScreenContent()
        loader.dispatchOpened()
    }

    override fun onAdImpression() {
        loader.fullScreenCallback?.onAdImpression()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        loader.fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
        loader.dispatchShowFailed()
    }

    override fun onAdDismissedFullScreenContent() {
        loader.adLoadListener?.onAdClosed()
        loader.eventBus.awaitEventJobs(EventType.values(), DismissCallbackLambda(loader, this))
    }

    companion object {
        /** Takes the listener off the ad once it has been dismissed. */
        fun finish(listener: FullScreenListener) {
            listener.loader.adReference.get()?.rewardedInterstitialAd?.let {
                if (it.fullScreenContentCallback === listener) it.fullScreenContentCallback = null
            }
        }
    }
}
