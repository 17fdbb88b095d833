/*
 * Adapts Nimbus banner ads and, once an ad loads, finds its rendered WebView and passes it to
 * adState. The init block registers the ad, reads the banner config and sets the extractor source.
 * That config supplies the search depths used later. onAdLoaded first looks for a NimbusAdView,
 * found directly or by a type search. Only when that gives no WebView does it fall back to a
 * cached WebView search. reloadConfig refreshes the stored config after the base reload.
 */
package p.haeg.adsdk

import android.view.View
import android.webkit.WebView
import com.adsbynimbus.render.NimbusAdView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter (adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(
        adNetworkParams,
        AdProvider(
            AdProviderParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.NIMBUS,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                SilentPlayerMuter(),
            )
        ),
        false
    ) {

    /**
     * Null until loadAdConfig runs, or when the fetched config is not an AdConfig; the lookups
     * then use their default depths.
     */
    private var adConfig: AdConfig? = null

    init {
        initialize(adNetworkParams.getAd(), adNetworkParams.mediatorExtraData, null, AdNetworkInitOptions())
        loadAdConfig()

        this.dataExtractor.setSource(adNetworkParams.metaDataExtractor?.source)
    }

    override fun bindMediatorData(adView: Any?, mediatorExtraData: AdInfo?) {
        // Stays null when there is no in-app bidding data, so no wrapper is built.
        metaDataWrapper = adNetworkParams.inAppBidding?.let { bidding ->
            NimbusMetaDataWrapper(bidding, adNetworkParams.metaDataExtractor as NimbusMetaDataExtractor, mediatorExtraData, null, eventBus)
        }
    }

    private fun loadAdConfig() {
        adConfig = AdSdkManager.getInstance()
            .getAdNetworkConfig(AdSdk.NIMBUS, AdFormat.BANNER) as? AdConfig
    }

    private fun resolveAdView(adNetworkView: Any?, onLoaded: (WebView?) -> Unit){
        // Without the Nimbus class the callback gets null, which sends onAdLoaded to the cached
        // WebView fallback.
        if (!ClassAvailability.isClassAvailable("com.adsbynimbus.render.NimbusAdView")) {
            onLoaded(null)
            return
        }
        // The type search runs only when ViewFinder returns nothing; its depth is the config
        // value, or 3 without config.
        val adViewProperty = ViewFinder.find(adNetworkView as? View)
        // Fall back to reflection when the view can't be found directly
        val adViewInstance = adViewProperty ?: AdReflectionHelper.findByType(
            NimbusAdView::class.java,
            adNetworkView,
            adConfig?.adViewDetails?.getMd() ?: 3
        )
        onLoaded(adViewInstance.asWebView())

    }

    private fun loadWebViewAdView(adNetworkView: Any?, onLoaded: (WebView?) -> Unit){
        // The depth comes from webViewDetails, or 10 without config; the result, null or not, goes
        // straight to the callback.
        AdReflectionHelper.findCachedByType(AdCacheType.NIMBUS_MRAID_BANNER_WV, WebView::class.java, adNetworkView, adConfig?.webViewDetails?.getMd() ?: 10 ).let { webViewAdView ->
            onLoaded(webViewAdView)
        }
    }

    override fun onAdLoaded(view: Any?) {
        super.onAdLoaded(view)
        resolveAdView(view){
            if (it != null) {
                adState.handle(it)
            } else {
                loadWebViewAdView(view, adState::handle)
            }
        }
    }

    override fun reloadConfig() {
        super.reloadConfig()
       loadAdConfig()
    }
}
