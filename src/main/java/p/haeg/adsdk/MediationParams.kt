package p.haeg.adsdk

import com.appharbr.sdk.engine.listeners.AHListener

/**
 * What the publisher hands an adapter: its own listener for the network, the SDK's handle object for
 * the ad, the unit id and the publisher's AHListener.
 */
data class MediationParams(
    val listener: Any? = null,
    val adObject: Any? = null,
    val adUnitId: String? = null,
    val ahListener: AHListener? = null
)
