package p.haeg.adsdk

import com.appharbr.sdk.engine.AdBlockReason

/** Told when the SDK blocks a tracked ad. */
interface BlockReasonListener {
    fun onAdBlocked(adBlockReasons: Array<AdBlockReason>?)
}
