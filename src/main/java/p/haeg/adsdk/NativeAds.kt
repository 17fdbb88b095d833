package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/** Turns a native ad into the JSON of its elements. */
interface NativeAdMapper {
    @Throws(org.json.JSONException::class)
    fun toJsonObject(ad: Any): JSONObject?

    fun extractJsonObject(nativeAd: Any, extractor: DataExtractor<*>?): JSONObject?
}

/** Tells whether a native ad can be analysed: it needs an ad object. */
class NativeAdValidator {
    fun isValid(ad: Any?): Boolean = ad != null
}

/** Tells the kind of a native ad from its data. */
class NativeAdTypeResolver {
    fun resolve(content: JSONObject?): NativeAdKind =
        if (content?.has("vast") == true || content?.has("video") == true) NativeAdKind.NATIVE_VAST else NativeAdKind.NATIVE_AD
}

/** Takes the elements out of a native ad, with the mapper of its network when there is one. */
class NativeAdExtractor(
    private val config: Any?,
    private val mapper: NativeAdMapper?,
    private val adFormat: AdFormat,
    private val adInfo: AdInfo,
    private val typeResolver: NativeAdTypeResolver,
    private val listener: Any?
) {
    fun extract(ad: Any): Pair<NativeAdKind, JSONObject?> {
        val json = BackgroundRunner.runSafely { mapper?.toJsonObject(ad) }
        return typeResolver.resolve(json) to json
    }
}

/** Checks a native ad, then takes its elements out. */
class NativeAdProcessor(private val validator: NativeAdValidator, private val extractor: NativeAdExtractor) {
    fun process(ad: Any?): Pair<NativeAdKind, JSONObject?>? = ad?.takeIf { validator.isValid(it) }?.let { extractor.extract(it) }
}

/** A network's native ad object. */
class NativeAdWrapper(val nativeAd: Any)

/** The native ads of an adapter, as the engine hands them out. */
class NativeAdProvider {
    private var current: NativeAdWrapper? = null

    fun set(wrapper: NativeAdWrapper) {
        current = wrapper
    }

    fun get(): NativeAdWrapper? = current
}

/**
 * One native ad as the engine follows it: its info, its kind and its object; a video ad's duration
 * is known once its player reports it on the bus.
 */
class NativeAdAdapterCore(
    val adInfo: AdInfo,
    val kind: NativeAdKind,
    val adFormat: AdFormat,
    val wrapper: NativeAdWrapper,
    val extra: Any?,
    eventBus: EventBus?
) {
    @Volatile
    var mediaDuration: Long? = null
        private set

    init {
        eventBus?.subscribe<Long>(EventType.ON_PLAYER_DURATION_READY) { mediaDuration = it }
    }
}

/**
 * The base of the adapters of a network's native ads: [onNativeAdLoaded] sets the ad up, builds its
 * params and reports it as analysed to the publisher.
 */
abstract class NativeAdapterBase<T : Any>(private val mediationParams: MediationParams) {
    var nativeAdProvider: NativeAdProvider? = null
    lateinit var _nativeAdAdapterCore: NativeAdAdapterCore
    val eventBus: EventBus? = EventBus(AppGlobals.scope())
    private val dispatcher = AdEventDispatcher()

    abstract fun createAdParams(nativeAd: T, extractedData: JSONObject?): AdParams

    abstract fun setupAd(nativeAd: T)

    abstract fun getSecondaryAd(): Any?

    fun getCore(): NativeAdAdapterCore = _nativeAdAdapterCore

    fun onNativeAdLoaded(nativeAd: T, extractedData: JSONObject? = null): AdParams {
        setupAd(nativeAd)
        nativeAdProvider?.set(_nativeAdAdapterCore.wrapper)
        val params = createAdParams(nativeAd, extractedData)
        val info = _nativeAdAdapterCore.adInfo
        AdEventHandler(dispatcher).report(
            AdEventPayload(info.getFormat(), info.adUnitId, nativeAd, info.sdk, params.partnerID, mediationParams.ahListener, null)
        )
        return params
    }
}

/** The base of the adapters that only carry a mediation's params. */
open class MediationAdapterBase<T>(val mediationParams: MediationParams)

/** Takes a native ad out of the mediator's native ad object; MAX keeps it as its native ad. */
object NativeAdUnwrapper {
    fun unwrap(format: AdFormat, ad: Any?): Any? =
        (ad as? com.applovin.mediation.MaxAd)?.nativeAd ?: ad
}
