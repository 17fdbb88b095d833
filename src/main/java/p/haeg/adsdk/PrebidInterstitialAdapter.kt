/*
 * Wraps a Prebid InterstitialAdUnit so that its events pass through an internal listener before
 * they reach the app's own listener, externalListener. Ads that Prebid renders itself are tracked
 * here. Ads served by GAM are found inside the unit and sent through the GAM flow, whose callbacks
 * report back to externalListener. Handler config read from AdSdkManager supplies the md values
 * for the reflective lookups and is reloaded on refresh.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

class PrebidInterstitialAdapter(private val mediationParams: MediationParams) :
    AdapterBase<InterstitialAdUnit>(mediationParams) {

    private var prebidHandler: PrebidHandlerHolder? = null
    /**
     * Set in setupInternalListener; getListener throws UninitializedPropertyAccessException if it
     * is called before then.
     */
    private lateinit var internalAdListener: InterstitialAdUnitListener
    var externalListener: InterstitialAdUnitListener? = null

    override fun getListener(): InterstitialAdUnitListener {
        return internalAdListener
    }

    /**
     * internalAdListener is built before initializeAdapter runs, so getListener already has a
     * value if it is called during that step.
     */
    init {
        loadPrebidHandler()
        externalListener = mediationParams.listener as? InterstitialAdUnitListener
        setupInternalListener()
        initializeAdapter()
    }

    fun setupInternalListener() {
        internalAdListener = object : InterstitialAdUnitListener {
            override fun onAdLoaded(ad: InterstitialAdUnit?) {
                prepareLoad()
                // A non-null reason skips verification: the app still receives the load, a payload
                // with sdk NONE and the reason is reported, and no tracking follows; a null
                // adUnitId becomes an empty partner id.
                val errorReason = AdVerificationHelper.notVerifyReason(AdSdk.PREBID)
                if (errorReason != null) {
                    externalListener?.onAdLoaded(ad)
                    adEventHandler.report(
                        AdEventPayload(
                            adFormat = AdFormat.INTERSTITIAL,
                            partnerId = mediationParams.adUnitId ?: "",
                            adContext = adReference.get(),
                            sdk = AdSdk.NONE,
                            mediaSource = null,
                            adListener = ahListener,
                            errorReason
                        )
                    )
                    return
                }

                // A null ad reaches neither tracking nor the app's onAdLoaded.
                ad?.let {
                    if (PrebidAdExtractor.isRenderedByPrebid(it)) {
                        // trackAd catches its own exceptions, so the app's onAdLoaded still runs
                        // if tracking fails.
                        trackAd(it)
                        externalListener?.onAdLoaded(it)
                        return
                    }
                    // Not rendered by Prebid: resolve the GAM ad and continue through the GAM flow
                    val gamAd = AdReflectionHelper.findByType(
                        AdManagerInterstitialAd::class.java,
                        it,
                        md = prebidHandler?.gamAdDetails?.md
                    )
                    // The GAM ad, which may be null, is handled with a fresh AHGamInterstitialAd
                    // and a GamLoadCallback as the listener; the app's onAdLoaded is left to that
                    // callback.
                    AdShowHelper(
                        mediationParams.copy(
                            adObject = AHGamInterstitialAd(),
                            listener = createGamLoadCallback(it, gamAd)
                        )
                    ).handleAd(gamAd)
                }
            }

            override fun onAdDisplayed(ad: InterstitialAdUnit?) {
                // The handler learns of the display before the app does.
                adEventHandler.onShown()
                adLoadListener?.onAdViewReady(ad)
                externalListener?.onAdDisplayed(ad)
            }

            override fun onAdFailed(ad: InterstitialAdUnit?, error: AdException?) {
                externalListener?.onAdFailed(ad, error)
            }

            override fun onAdClicked(ad: InterstitialAdUnit?) {
                adLoadListener?.onAdClicked()
                externalListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: InterstitialAdUnit?) {
                adLoadListener?.onAdClosed()
                // Closing also stops the handler before the app is told.
                adLoadListener?.onStop()
                externalListener?.onAdClosed(ad)
            }

            private fun trackAd(ad: InterstitialAdUnit) {
                try {
                    // createMediatorExtraData also stores the creative id on the adapter while it
                    // builds the AdInfo.
                    reportAdLoaded(
                        ad,
                        createMediatorExtraData(ad, null, null),
                        "PrebidInterstitialAdapter"
                    )
                    // If the loaded data is not yet ready, its adHandler becomes adLoadListener
                    // and receives the network view, so that later display, click and close events
                    // reach it.
                    if (!isAdReady(adData, AdFormat.INTERSTITIAL)) {
                        adData?.let { data ->
                            adLoadListener = data.adHandler
                            adLoadListener?.onAdLoaded(data.adNetworkView)
                        }
                    }
                } catch (ex: Exception) {
                    ErrorLogger.log(ex)
                }
            }

            private fun createGamLoadCallback(
                prebidAd: InterstitialAdUnit,
                gamAd: AdManagerInterstitialAd?
            ): AdManagerInterstitialAdLoadCallback {
                // The full-screen callback is attached to the GAM ad before the load callback is
                // returned; with a null gamAd nothing is attached, and its show events never reach
                // the app.
                gamAd?.setFullScreenContentCallback(
                    GamFullScreenCallback(
                        this@PrebidInterstitialAdapter,
                        prebidAd
                    )
                )
                return GamLoadCallback(
                    this@PrebidInterstitialAdapter,
                    prebidAd
                )
            }
        }
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onRefresh() {
        // Reloads the handler config after the base refresh so that later lookups use the current
        // md values.
        super.onRefresh()
        loadPrebidHandler()
    }

    fun loadPrebidHandler() {
        prebidHandler = AdSdkManager.getInstance()
            .getAdNetworkConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as? PrebidHandlerHolder
    }

    fun createMediatorExtraData(
        view: InterstitialAdUnit,
        creativeId: String?,
        excludedData: Any?
    ): AdInfo {
        // Finds the unit's event handler by type; creativeId stays null when no handler is found.
        val eventHandler = AdReflectionHelper.findByType(
            baseClass = InterstitialEventHandler::class.java,
            clientAdView = view,
            md = prebidHandler?.eventHandlerDetails?.md
        )
        this.creativeId = eventHandler?.let {
            PrebidAdExtractor.getCreativeId(it)
        }
        return AdInfo(
            sdk = AdSdk.PREBID,
            mediaSource = view,
            adFormat = AdFormat.INTERSTITIAL,
            partnerID = this.creativeId
        )
    }

}
