/*
 * Wraps a GAM rewarded interstitial so that load and full-screen events pass through the adapter
 * before they reach the publisher. A successful load reaches AdLoadListener.onAdLoaded. It stores
 * the ad in adReference, then builds and reports AdInfo on scope. After that it switches to the
 * main thread, where it forwards the load to the publisher's callback, starts a PendingAdRequest
 * on the ad's paid-event listener and installs FullScreenCallback. FullScreenCallback passes each
 * show event on to the ad's original fullScreenContentCallback and clears the ad on dismiss or
 * show failure. clearState drops that captured callback and cancels the pending request.
 */
package p.haeg.adsdk

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GamRewardedInterstitial(private val mediationParams: MediationParams) :
    AdapterBase<AHGAMRewardedInterstitialAd>(mediationParams) {

    /**
     * Holds the ad's own callback, read before showCallback replaces it, so FullScreenCallback can
     * still pass events on to it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null
    /**
     * Set by startPendingRequest after each load, and cancelled and dropped by
     * releasePendingRequest.
     */
    private var pendingRequest: PendingAdRequest? = null
    private val loadListener = AdLoadListener()
    private val showCallback = FullScreenCallback()

    override fun getListener(): RewardedInterstitialAdLoadCallback = loadListener

    fun getAdLoadCallback(): RewardedInterstitialAdLoadCallback = getListener()

    override fun onPrepare() {
    }

    override fun onStart() {
    }

    override fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?,
    ): AdInfo {
        // adUnitId is assigned first, as null when the wrapper holds no ad, and then the wrapped!!
        // below throws in that case.
        val wrapped = view.rewardedInterstitialAd
        adUnitId = wrapped?.adUnitId
        return AdInfo(
            AdSdk.GAM,
            wrapped!!,
            AdFormat.REWARDED_INTERSTITIAL,
            wrapped.adUnitId
        )
    }

    private inner class FullScreenCallback : FullScreenContentCallback() {

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        /**
         * adLoadListener hears the close at once. The publisher's dismiss and dispatchClose wait
         * until awaitEventJobs finishes for every EventType, and cleanupAd runs after them, so the
         * ad is still referenced while they run.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adLoadListener?.onAdClosed()
            eventBus.awaitEventJobs(EventType.values()) {
                prepareLoad()
                ClassAvailability.runSafely {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                    dispatchClose()
                }
                cleanupAd()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            // The ad is cleared before dispatchShowFailed runs.
            cleanupAd()
            dispatchShowFailed()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // adEventHandler is dereferenced with !!, so a show event throws if it is null.
            adEventHandler!!.onShown()

            adLoadListener?.onAdShown(adReference.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
            dispatchOpened()
        }

        /**
         * Unhooks showCallback from the ad first, then removes the ad from the wrapper, so later
         * events from it no longer reach this adapter.
         */
        fun cleanupAd() {
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adReference.get()?.rewardedInterstitialAd = null
        }
    }

    private inner class AdLoadListener : RewardedInterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            (mediationParams.listener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(
                loadAdError
            )
        }

        /**
         * The getter and setter lambdas let PendingAdRequest read and replace the ad's
         * onPaidEventListener without holding the ad type itself.
         */
        private fun startPendingRequest(ad: RewardedInterstitialAd) {
            pendingRequest = PendingAdRequest(
                { ad.onPaidEventListener },
                { ad.onPaidEventListener = it },
                scope,
                eventBus
            )
        }

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            prepareLoad()
            val loaderCallback = mediationParams.listener as? RewardedInterstitialAdLoadCallback
            // When notVerifyReason returns a reason, the publisher gets onAdLoaded at once and
            // that reason is reported with AdSdk.NONE. The ad is then not stored, no
            // PendingAdRequest starts and showCallback is never installed.
            AdVerificationHelper.notVerifyReason(AdSdk.GAM)?.let {
                loaderCallback?.onAdLoaded(ad)
                adEventHandler?.report(
                    AdEventPayload(
                        AdFormat.REWARDED_INTERSTITIAL,
                        ad.adUnitId,
                        adReference?.get(),
                        AdSdk.NONE,
                        null,
                        ahListener,
                        it,
                    )
                )
                return
            }
            adEventHandler?.setLoading(true)
            adReference.get()?.rewardedInterstitialAd = ad
            // Picks the first adapter response with no error and a non-empty class name. For
            // example, with responses [A failed, B ok, C ok] the name is B's. With none, GAM's
            // name is used.
            val adapterName = ad.responseInfo.adapterResponses
                .firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                ?.adapterClassName ?: AdSdk.GAM.getName()

            scope.launch {
                // !! assumes adReference still holds a wrapper when the coroutine runs, and throws
                // if it does not.
                val details = adReference.get()!!
                val adInfo = createAdInfo(details, null, null)
                AdResponseLogger.logResponseInfo(ad.responseInfo, adInfo)
                AdResponseLogger.logLoadedAd(ad, adInfo, adapterName)
                reportAdLoaded(ad, adInfo, adapterName)
                // Ads that isAdReady accepts return here and leave adLoadListener
                // unset, so attachFullScreenCallback then skips the wiring.
                if (isAdReady(adData, AdFormat.REWARDED_INTERSTITIAL)) {
                    return@launch
                }
                adLoadListener = adData?.adHandler
                adLoadListener?.onAdLoaded(adData?.adNetworkView)
            }.invokeOnCompletion {
                // The publisher callback and show wiring run on the main thread once loading is done
                scope.launch(Dispatchers.Main) {
                    // The finally ensures onLoadFinished is reported even if the publisher's
                    // onAdLoaded throws.
                    try {
                        loaderCallback?.onAdLoaded(ad)
                    } finally {
                        adEventHandler?.onLoadFinished()
                    }
                    onAdReady()
                    startPendingRequest(ad)
                    // Must come before attachFullScreenCallback. Reversed, it would capture
                    // showCallback itself, and relayed events would loop back into it.
                    fullScreenCallback = ad.fullScreenContentCallback
                    attachFullScreenCallback()
                }
            }
        }

    }

    override fun attachFullScreenCallback() {
        if (adLoadListener != null) {
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback =
                showCallback
        }
    }

    /**
     * The captured publisher callback is cleared before the base state, and the pending request is
     * cancelled after it.
     */
    override fun clearState() {
        fullScreenCallback = null
        super.clearState()
        releasePendingRequest()
    }

    fun releasePendingRequest() {
        pendingRequest?.cancel()
        pendingRequest = null
    }
}
