/*
 * Wraps a PubMatic rewarded ad: an internal listener forwards each SDK callback to the client's
 * listener and drives this adapter's load, show and close events. adOpenedFlag is set on open and
 * gates close handling, both from the SDK and from block reasons, which can force a close on an
 * open ad. A received ad that passes AdReceivedCheck is processed on the coroutine scope and
 * reported on the main thread. Otherwise an AdHandler wrapper is built and a GAM rewarded tracker
 * is attached, with block reasons routed back here, and the wrapper takes over open and close
 * dispatch. release clears the flag and destroys the wrapper.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class PubMaticRewardedAdapter (private val mediationParams: MediationParams) : AdapterBase<POBRewardedAd>(
    mediationParams
) {
    private lateinit var internalAdListener: POBRewardedAd.POBRewardedAdListener
    /**
     * Set only by onAdOpened and cleared by release; while false, closes from the SDK and forced
     * closes are ignored.
     */
    private val adOpenedFlag = AtomicBoolean(false)
    private var clientListener: POBRewardedAd.POBRewardedAdListener? = null
    /**
     * Non-null only after a received ad fails AdReceivedCheck; while set, open and close dispatch
     * go through it instead of the listener.
     */
    private var adWrapper: AdHandler? = null

    private fun resetState() {
        // No state to reset in this adapter.
    }

    init {
        resetState()
        // Null when the mediation listener is not a POBRewardedAdListener, so every forward below
        // becomes a no-op.
        clientListener = mediationParams.listener as? POBRewardedAd.POBRewardedAdListener
        // Must precede initializeAdapter, since getListener reads the lateinit listener and would throw
        // if it were unset.
        createListener()
        initializeAdapter()
    }

    override fun release() {
        adOpenedFlag.set(false)
        // Destroying and nulling the wrapper makes the listener dispatch open and close itself
        // again.
        adWrapper?.destroy()
        adWrapper = null
        super.release()
    }

    fun onBlockReasons(adBlockReasons: Array<AdBlockReason>?){
        // Calls the base implementation directly, because calling the override here would loop
        // back into this method.
        super.handleBlockReasons(adBlockReasons)
        // Fires a close only for an ad that is open and carries block reasons.
        if (adOpenedFlag.get() && BlockReasonUtils.hasReasons(adBlockReasons)) {
            if(ClassAvailability.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")) {
                // Searches one level into the held ad for a POBAdEventListener and triggers its
                // onAdClosed; nothing happens if none is found.
                AdReflectionHelper.findByType(
                    POBAdEventListener::class.java,
                    adReference.get(),
                    1
                )?.onAdClosed()
            }
        }
    }

    override fun handleBlockReasons(reasons: Array<AdBlockReason>?) {
        onBlockReasons(reasons)
    }

    override fun onDetach() {
        // No detachment logic needed for this adapter.
    }

    override fun onAttach() {
    }

    override fun onShow() {
    }

    private fun createListener() {
        val adListener = PubMaticRewardedListener()
        internalAdListener = adListener
    }


    override fun getListener(): POBRewardedAd.POBRewardedAdListener {
        return internalAdListener
    }

    override fun onCleanup() {
        super.onCleanup()
        resetState()
    }

    override fun createAdInfo(view: POBRewardedAd, creativeId: String?, excludedData: Any?): AdInfo {
        val adFormat = AdFormat.REWARDED
        val adUnitId = view.adRequest?.adUnitId.also {
            adUnitId = it }
        return AdInfo(
            AdSdk.OPEN_WRAP_DFP,
            view,
            adFormat,
            adUnitId
        )
    }

    inner class PubMaticRewardedListener : POBRewardedAd.POBRewardedAdListener() {

        override fun onAdClicked(ad: POBRewardedAd) {
            adLoadListener?.onAdClicked()
            clientListener?.onAdClicked(ad)
        }

        override fun onAdClosed(ad: POBRewardedAd) {
            // Ignores closes for ads that never opened.
            if (adOpenedFlag.get()) {
                adLoadListener?.apply {
                    onAdClosed()
                    // With a wrapper present, its onAdClosed dispatches the close. Dispatching
                    // here only without one keeps the close from being sent twice.
                    onStop()
                }
                clientListener?.onAdClosed(ad)
                if (adWrapper == null) {
                    dispatchClose()
                }
            }
        }

        override fun onAdExpired(ad: POBRewardedAd) {
            clientListener?.onAdExpired(ad)
        }

        override fun onAdFailedToLoad(ad: POBRewardedAd, error: POBError) {
            clientListener?.onAdFailedToLoad(ad, error)

        }

        override fun onAdFailedToShow(ad: POBRewardedAd, error: POBError) {
            clientListener?.onAdFailedToShow(ad, error)
            dispatchShowFailed()
        }

        override fun onAdImpression(ad: POBRewardedAd) {
            clientListener?.onAdImpression(ad)
        }

        override fun onAdOpened(ad: POBRewardedAd) {
            // Marked open first; from here on, SDK closes and block-reason closes are acted on.
            adOpenedFlag.set(true)
            adEventHandler?.onShown()
            adLoadListener?.onAdShown(ad)
            clientListener?.onAdOpened(ad)
            if (adWrapper == null) {
                dispatchOpened()
            }
        }

        override fun onAdReceived(ad: POBRewardedAd) {
            // Clears the open flag and any earlier wrapper before handling the new ad.
            release()
            // A non-null reason skips processing: the client still gets onAdReceived, and the
            // event is reported with that reason.
            AdVerificationHelper.notVerifyReason(AdSdk.OPEN_WRAP_DFP)?.let { reason ->
                clientListener?.onAdReceived(ad)
                adEventHandler.report(
                    AdEventPayload(
                        AdFormat.REWARDED, mediationParams.adUnitId ?: "", adReference.get(), AdSdk.NONE, null, ahListener, reason
                    )
                )
                return
            }

            if (AdReceivedCheck.check(ad)) {
                // Processing runs on the scope, then the client callback and loaded dispatch
                // switch to the main thread; a null scope skips all three.
                scope?.launch {
                    processLoadedAd(ad)
                    withContext(Dispatchers.Main) {
                        clientListener?.onAdReceived(ad)
                        dispatchLoaded()
                    }
                }
            } else {
                // taboola holds the RewardedAd found one level into ad, or null.
                val taboola = AdReflectionHelper.findByType(RewardedAd::class.java, ad, 1)
                adWrapper = object : AdHandler(ad, taboola, clientListener) {
                    override fun onAdShown(ad: Any?) = dispatchOpened()
                    override fun onAdClosed() = dispatchClose()
                }
                val gamParams = mediationParams.copy(
                    adObject = AHGamRewardedAd(),
                    listener = adWrapper?.loadCallback
                )
                // The tracker gets a copy of the params with a GAM rewarded object and the
                // wrapper's load callback. Block reasons it finds come back through
                // BlockReasonForwarder to onBlockReasons.
                GamRewardedAdTracker(gamParams, BlockReasonForwarder(this@PubMaticRewardedAdapter)).track(taboola)
                clientListener?.onAdReceived(ad)
            }
        }

        override fun onAppLeaving(ad: POBRewardedAd) {
            clientListener?.onAppLeaving(ad)
        }

        private fun processLoadedAd(ad: POBRewardedAd) {
            try {
                val mediatorAd = createAdInfo(ad, null, null).apply {
                    this.networkSourceName = AdSdk.OPEN_WRAP_DFP
                }

                reportAdLoaded(ad, mediatorAd, "OpenWrapDfpRewardedAdapter")

                // Only when the ad is not already ready does adData's handler become
                // adLoadListener and receive onAdLoaded.
                if (!isAdReady(adData, AdFormat.REWARDED)) {
                    adData?.let { adData ->
                        adLoadListener = adData.adHandler
                        adLoadListener?.onAdLoaded(adData.adNetworkView)
                    }
                }
            } catch (e: Exception) {
                // Errors are logged, not thrown, so the main-thread callbacks after
                // processLoadedAd still run.
                ErrorLogger.log(e)
            }
        }
    }
}
