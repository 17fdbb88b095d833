/*
 * Adapts myTarget interstitials to the shared ad network pipeline. The companion builds the
 * provider and request from cachedAd, a config holder shared by every instance. Each adapter then
 * sets up its tracker, reports loads and, once the ad view is ready, polls for the MRAID WebView
 * and passes it to adState. cachedAd may be null, in which case the request carries null and
 * polling is skipped.
 */
package p.haeg.adsdk

import android.app.Activity
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class MyTargetInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    createAdProvider(adNetworkParams),
    false
) {

    companion object {

        /**
         * Read on first use of the class and again on each release; null when no MyTargetAdHolder
         * config exists.
         */
        var cachedAd: MyTargetAdHolder? = null

        /**
         * Runs before any companion function, so createAdRequest already sees the loaded holder.
         */
        init {
            initCachedAd()
        }

        fun initCachedAd() {
            cachedAd = AdSdkManager.getInstance()
                .getAdNetworkConfig(AdSdk.MYTARGET, com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL) as? MyTargetAdHolder
        }

        fun createAdRequest(
            adNetworkParams: AdNetworkParams
        ): AdRequest {

            // Background work uses Dispatchers.Default and UI work uses Dispatchers.Main; cachedAd
            // is taken as it stands at this moment.
            return AdRequest(
                cachedAd,
                AdRequestConfig(
                    sdk = AdSdk.MYTARGET,
                    adFormat = com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL,
                    className = MyTargetInterstitialAdapter::class.java.name,
                    adCacheType = AdCacheType.UNCACHEABLE,
                    dispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    adDataType = AdDataType.MRAID,
                    playerConfigOwner = PlayerConfigOwner.AD,
                    userScope = adNetworkParams.scope
                ),
            )
        }

        fun createAdProvider(adNetworkParams: AdNetworkParams): AdProvider {

            // setupAdTracker later hands this same activitiesName list to the tracker as
            // externalUrls.
            val providerParams = AdProviderParams(
                listenerDelegate = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                sdk = AdSdk.MYTARGET,
                activitiesName = listOf("com.my.target.common.MyTargetActivity"),
                adFormat = com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                myAdRequest = createAdRequest(adNetworkParams)
            )

            return AdProvider(
                providerParams
            )
        }

    }

    /**
     * Binds the adapter to the ad from adNetworkParams, with no WebView listener and no native
     * resolver.
     */
    init {
        initialize(
            adView = adNetworkParams.getAd(),
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            webViewAdListener = null,
            nativeAdResolver = null
        )
    }

    override fun onActivityAttached(context: Activity?) {
        super.onActivityAttached(context)
        // Only a non-null activity whose MyTarget extractor reports VIDEO publishes player data.
        context?.let {
            (adNetworkParams.metaDataExtractor as? MyTargetMetaDataExtractor)?.mediaType?.let { mediaType ->
                if (mediaType == MediaType.VIDEO) {
                    eventBus.publish(EventType.ON_AD_PLAYER_DATA_READY, mediaType)
                }
            }
        }
    }

    override fun onReleased() {
        super.onReleased()
        // Re-reads the shared holder so that later adapters and WebView lookups use the current
        // config.
        initCachedAd()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Sent only when a verification tracker exists; the ad id is null if no tracker was
        // created.
        adNetworkParams.adVerificationTracker?.report(
            AdEventPayload(
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adUnitId,
                adNetworkParams.mediatorExtraData.mediaSource,
                AdSdk.MYTARGET,
                adTracker?.extractAdId(null),
                adNetworkParams.ahListener,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
            )
        )
    }

    override fun onAdViewReady(view: Any?) {
        super.onAdViewReady(view)
        // A null view skips polling.
        if (view != null) {
            startPolling(view)
        }
    }

    override fun setupAdTracker(
        adView: Any?,
        mediatorExtraData: AdInfo?
    ) {
        // If either argument is null, adTracker keeps its previous value; a metaDataExtractor of
        // any other type makes the cast throw ClassCastException.
        if (adView != null && mediatorExtraData != null) {
            adTracker = MyTargetAdTracker(
                view = adView,
                externalUrls = adProvider?.providerParams?.activitiesName,
                adFormat = AdFormat.INTERSTITIAL,
                sdkExtractor = adNetworkParams.metaDataExtractor as MyTargetMetaDataExtractor,
                mediatorExtraData = mediatorExtraData,
                eventBus = eventBus
            )
        }
    }

    // Polls for the MRAID WebView of the shown ad using the dynamic poller config
    fun startPolling(view: Any?) {
        // Without poller details nothing is polled; otherwise the timing comes from that config
        // and each WebView found goes to adState.handle.
        val poller = cachedAd?.pollerConfigDetails ?: return
        AdPoller.instance.poll(
            pollerConfig = PollerConfig(
                initialDelayMS = poller.initialDelayMS,
                timeoutMS = poller.timeoutMS,
                delayMultiplier = poller.delayMultiplier,
                scope = adNetworkParams.scope,
                scopeName = "in",
                wrapperName = "in"
            ),
            webViewAdapter = MyTargetWebViewFactory(view),
        ) { webView ->
            adState.handle(webView)
        }
    }

}
