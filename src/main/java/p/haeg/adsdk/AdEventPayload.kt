package p.haeg.adsdk

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener

/**
 * A result to deliver to the publisher: the ad, its unit and creative, the publisher's listener, and
 * the reason when the ad was not verified.
 */
class AdEventPayload(
    private val adFormat: AdFormat,
    private val partnerId: String?,
    private val adContext: Any?,
    val sdk: AdSdk,
    private val mediaSource: Any?,
    private val adListener: AHListener?,
    private val reason: DirectMediationAdNotVerifyReason?
) {
    constructor(
        sdk: AdSdk,
        adFormat: AdFormat,
        unitId: String?,
        creativeId: String?,
        identifier: String?,
        listener: AHListener?,
        reason: DirectMediationAdNotVerifyReason?
    ) : this(adFormat, unitId, identifier, sdk, creativeId, listener, reason)

    fun getView(): Any? = adContext

    fun getFormat(): AdFormat = adFormat

    fun getUnitId(): String? = partnerId

    fun getCreativeId(): String? = mediaSource as? String

    fun getListener(): AHListener? = adListener

    fun getReason(): DirectMediationAdNotVerifyReason? = reason
}
