package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * One ad as the SDK tracks it: the network or mediator it came through, the network's ad object, its
 * format and unit id.
 */
class AdInfo @JvmOverloads constructor(
    val sdk: AdSdk,
    val mediaSource: Any?,
    private val adFormat: AdFormat,
    partnerID: String? = null
) {
    /** The network that actually served the ad, when it differs from the one it came through. */
    var networkSourceName: AdSdk = sdk
    val mediatorSdk: AdSdk get() = sdk
    val adUnitId: String? = partnerID
    var creativeId: String? = null

    /** The engine's creative-id extractor for this ad, when it has one. */
    var adapter: Any? = null

    /** The depth at which the ad's reward listener sits. */
    var index: Int = 1

    fun getFormat(): AdFormat = adFormat

    fun getUnitId(): String? = adUnitId

    fun getAdView(): Any? = mediaSource
}
