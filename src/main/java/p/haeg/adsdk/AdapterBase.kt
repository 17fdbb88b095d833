package p.haeg.adsdk

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference

/**
 * The base of the adapters that wrap a publisher's listener for one network's ad. The subclass hands
 * out [getListener] to the network's SDK in place of the publisher's listener, passes every callback
 * on, and reports the loaded ad through [reportAdLoaded]; results reach the publisher's AHListener
 * through [eventDispatcher].
 */
abstract class AdapterBase<T>(mediationParams: MediationParams) {
    /** The SDK's handle object for the ad, which the publisher holds. */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val adReference: WeakReference<T> = WeakReference(mediationParams.adObject as T?)

    val scope: CoroutineScope = AppGlobals.scope()

    @JvmField
    val eventDispatcher = AdEventDispatcher()

    @JvmField
    val eventBus = EventBus(scope)

    @JvmField
    val ahListener: AHListener? = mediationParams.ahListener

    @JvmField
    var inAppBidding: Any? = null

    @JvmField
    val adEventHandler = AdEventHandler(eventDispatcher)

    /** The handler of the loaded ad, once attached. */
    @JvmField
    var adLoadListener: AdLoadListener? = null

    var adData: LoadedAdData? = null
    var adUnitId: String? = mediationParams.adUnitId
    var creativeId: String? = null

    /** The listener to give the network's SDK in place of the publisher's. */
    open fun getListener(): Any? = null

    open fun createAdInfo(view: T, creativeId: String?, excludedData: Any?): AdInfo =
        AdInfo(com.appharbr.sdk.engine.AdSdk.NONE, view, AdFormat.INTERSTITIAL, adUnitId)

    /** Runs once the subclass has set up its listener. */
    fun initializeAdapter() {
        onPrepare()
        onStart()
    }

    /** Forgets the previous ad before a new one is handled. */
    fun prepareLoad() {
        adData = null
        adLoadListener = null
        eventDispatcher.reset()
    }

    /**
     * Records the loaded ad with the handler that follows it; the subclass attaches the handler,
     * which delivers the ad as analysed to the publisher.
     */
    fun reportAdLoaded(ad: Any, adInfo: AdInfo, adapterName: String) {
        if (adInfo.creativeId == null) adInfo.creativeId = creativeId
        AdLogger.log("Ad loaded through $adapterName")
        val params = AdNetworkParams(eventDispatcher, adInfo, ad, eventBus, ahListener, inAppBidding)
        adData = LoadedAdData(adInfo, ad, AdOpenedAction(params))
    }

    /** True when there is no ad of this format whose handler is still to be attached. */
    fun isAdReady(data: LoadedAdData?, format: AdFormat): Boolean =
        data == null || data.adInfo.getFormat() != format

    /** Runs after the publisher has been handed a loaded ad. */
    open fun onAdReady() {}

    fun dispatchLoaded() {
        adEventHandler.onLoadFinished()
    }

    fun dispatchOpened() {
        adEventHandler.onShown()
    }

    /** After a close or a failed show, a later incident no longer asks for a new ad. */
    fun dispatchClose() {
        eventDispatcher.stop()
    }

    fun dispatchShowFailed() {
        eventDispatcher.stop()
    }

    open fun attachFullScreenCallback() {}

    /**
     * The analysis blocked the ad: the publisher is told, and the ad's processors see it on the bus.
     */
    open fun handleBlockReasons(reasons: Array<AdBlockReason>?) {
        eventBus.publish(EventType.ON_AD_BLOCKED, reasons)
        val info = adData?.adInfo ?: return
        eventDispatcher.dispatchIncident(
            adReference.get() ?: adData?.adNetworkView, info.getFormat(), info.networkSourceName, info.creativeId,
            info.adUnitId ?: adUnitId, ahListener, reasons.orEmpty().toSet(), emptySet(), null, null
        )
    }

    open fun onPrepare() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onSuspend() {}
    open fun onCleared() {}
    open fun onRefresh() {}
    open fun onAttach() {}
    open fun onDetach() {}
    open fun onShow() {}
    open fun onCleanup() {}

    open fun clearState() {
        prepareLoad()
    }

    open fun release() {
        clearState()
        onCleanup()
        eventDispatcher.destroy()
        eventBus.clearAll()
    }
}
