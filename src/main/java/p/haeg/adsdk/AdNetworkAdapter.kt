package p.haeg.adsdk

import android.app.Activity

/**
 * The base of the adapters that follow one ad of a network that renders in a WebView: the subclass
 * finds the creative WebView and hands it to [adState], which runs the wrapper script in it. The
 * ad's processors start with the adapter and stop at [release].
 */
abstract class AdNetworkAdapter(
    val adNetworkParams: AdNetworkParams,
    @JvmField val adProvider: AdProvider?,
    private val lazyInit: Boolean
) {
    val eventBus: EventBus = adNetworkParams.eventBus

    @JvmField
    val adState = WebViewFlow(adNetworkParams.mediatorExtraData.getFormat())

    val dataExtractor = DataExtractor(Any::class.java)

    var metaDataWrapper: Any? = null
    var adTracker: AdTracker? = null

    @JvmField
    var identifierProvider: AdIdentifierProvider? = null

    /** What the ad was set up with in [initialize]. */
    @JvmField
    var adContext: Any? = null

    @JvmField
    var paramsSource: ParamsSource? = null

    private val eventQueue = AdEventQueue()

    init {
        if (!lazyInit) adProvider?.start()
    }

    /** Sets the ad up: its mediator's data, then its tracker. */
    fun initialize(adView: Any?, mediatorExtraData: AdInfo?, webViewAdListener: Any?, nativeAdResolver: Any?) {
        adContext = adView
        bindMediatorData(adView, mediatorExtraData)
        setupAdTracker(adView, mediatorExtraData)
    }

    fun getAdInfo(): AdInfo = adNetworkParams.mediatorExtraData

    /** The config of the ad's network and format. */
    fun getAdapterConfig(): Any? = AdSdkManager.getInstance().getAdNetworkConfig(getAdInfo().sdk, getAdInfo().getFormat())

    /** The key the ad's lookups are cached under. */
    fun getAdCacheKey(): Any = "${getAdInfo().sdk.name}_${getAdInfo().getFormat().name}"

    fun getEventQueue(): AdEventQueue = eventQueue

    open fun bindMediatorData(adView: Any?, mediatorExtraData: AdInfo?) {}

    open fun setupAdTracker(adView: Any?, mediatorExtraData: AdInfo?) {}

    open fun onAdLoaded(view: Any?) {
        adContext = view ?: adContext
    }

    open fun onAdViewReady(view: Any?) {}

    open fun loadAd(ad: Any, adInfo: AdInfo) {}

    open fun onActivityAttached(context: Activity?) {}

    /** The ad is on screen in the activity: its view is ready to be searched. */
    open fun onShow(activity: Activity) {
        onActivityAttached(activity)
        onAdViewReady(adContext)
    }

    open fun reloadConfig() {
        AdSdkManager.reset()
    }

    open fun onDestroy() {}

    open fun onReleased() {}

    open fun release() {
        adProvider?.stop()
        identifierProvider?.release()
        onReleased()
    }
}
