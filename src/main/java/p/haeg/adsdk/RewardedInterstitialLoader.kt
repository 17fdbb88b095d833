/*
 * Wraps loading of an AdMob rewarded interstitial. getListener hands out LoadCallback, which
 * passes failures on to the publisher's callback in mediationParams.listener. On success, a
 * verified ad with a live wrapper is stored in the wrapper, and its ad info is built and reported
 * in scope. Then, on the main thread, the publisher is notified, a PendingAdRequest controller is
 * created, and fullScreenListener is attached. The ad's earlier full-screen callback is kept in
 * fullScreenCallback. Unverified ads are only forwarded and reported. release clears the kept
 * callback and cancels the controller.
 */
package p.haeg.adsdk

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewardedInterstitialLoader(private val mediationParams: MediationParams) : AdapterBase<AHAdmobRewardedInterstitialAd>(mediationParams) {
    /**
     * Created only after a verified load. releaseController cancels and clears it, and release
     * calls releaseController.
     */
    private var controller: PendingAdRequest? = null
    /**
     * Holds the callback the ad had before fullScreenListener may replace it, so
     * DismissCallbackLambda can still forward dismissal to it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null
    val loadCallback = LoadCallback()
    private var fullScreenListener: FullScreenListener = FullScreenListener(this)
    fun releaseController() {
        controller?.cancel()
        controller = null
    }

    inner class LoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            (mediationParams.listener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(loadAdError)
        }

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            val controllerCallbacks = (mediationParams.listener as? RewardedInterstitialAdLoadCallback)
            val notVerifiedReason = AdVerificationHelper.notVerifyReason(AdSdk.ADMOB)
            prepareLoad()
            // The load is tracked only when the wrapper is still reachable and verification gave
            // no reason. Otherwise the ad goes straight to the publisher's callback.
            if (adReference.get() != null && notVerifiedReason == null) {
                adEventHandler?.setLoading(true)
                adReference.get()?.rewardedInterstitialAd = ad
                // The first adapter that answered without an error names the SDK; AdMob otherwise
                var adapterClassName: String? = null
                for (adapterResponse in ad.responseInfo.adapterResponses) {
                    if (adapterResponse.adError == null && !TextUtils.isEmpty(adapterResponse.adapterClassName)) {
                        adapterClassName = adapterResponse.adapterClassName
                        break
                    }
                }
                val adSdkName = adapterClassName ?: AdSdk.ADMOB.getName()
                scope.launch {
                    val adInfo = createAdInfo(adReference.get()!!, null, null)
                    AdResponseLogger.logResponseInfo(ad.responseInfo, adInfo)
                    AdResponseLogger.logLoadedAd(ad, adInfo, adSdkName)
                    reportAdLoaded(ad, adInfo, adSdkName)
                    // When isAdReady is false, the handler from adData becomes adLoadListener and
                    // is told the ad loaded. That value later lets attachFullScreenCallback
                    // install fullScreenListener.
                    val canceled = !isAdReady(adData, AdFormat.REWARDED_INTERSTITIAL)
                    if (canceled) {
                        adLoadListener = adData?.adHandler
                        adLoadListener?.onAdLoaded(adData?.adNetworkView)
                    }
                }.invokeOnCompletion {
                    // Reading scope once into a local keeps the null check valid for the launch
                    // below.
                    val scope = scope
                    if (scope == null) return@invokeOnCompletion
                    scope.launch(Dispatchers.Main) {
                        try {
                            controllerCallbacks?.onAdLoaded(ad)
                        } finally {
                            adEventHandler?.onLoadFinished()
                        }
                        createController(ad)
                        onAdReady()
                        // The ad's current callback must be saved before attachFullScreenCallback
                        // may overwrite it with fullScreenListener.
                        fullScreenCallback = ad.fullScreenContentCallback
                        attachFullScreenCallback()
                    }
                }
            } else {
                controllerCallbacks?.onAdLoaded(ad)
                if (notVerifiedReason != null) {
                    // An unverified ad is reported with AdSdk.NONE and the verification reason
                    // instead of being tracked.
                    adEventHandler.report(AdEventPayload(AdFormat.REWARDED_INTERSTITIAL, ad.adUnitId, adReference.get(), AdSdk.NONE, null, ahListener, notVerifiedReason))
                }
            }
        }

        private fun createController(ad: RewardedInterstitialAd) {
            controller = PendingAdRequest(
                controllerStart = ControllerStartAction(ad),
                controllerStop = ControllerStopAction(ad),
                scope = scope,
                eventBridge = eventBus
            )
        }
    }

    override fun attachFullScreenCallback() {
        // fullScreenListener is installed only when adLoadListener is set. Otherwise the ad keeps
        // its own callback.
        if (adLoadListener != null) {
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun getListener(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun createAdInfo(view: AHAdmobRewardedInterstitialAd, creativeId: String?, excludedData: Any?): AdInfo {
        val ad = view.rewardedInterstitialAd
        // Also records adUnitId on the loader as a side effect. The wrapper must already hold the
        // ad.
        adUnitId = ad?.adUnitId
        return AdInfo(AdSdk.ADMOB, ad!!, AdFormat.REWARDED_INTERSTITIAL, ad.adUnitId)
    }

    override fun onSuspend() {

    }

    override fun onCleared() {

    }

    /**
     * The saved callback is dropped first, then the base class cleans up, then the controller is
     * cancelled.
     */
    override fun release() {
        fullScreenCallback = null
        super.release()
        releaseController()
    }
}
