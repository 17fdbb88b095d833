package p.haeg.adsdk

import com.appharbr.sdk.engine.AdBlockReason

object BlockReasonUtils {
    fun hasReasons(reasons: Array<AdBlockReason>?): Boolean = !reasons.isNullOrEmpty()

    /** An ad with no block reason may stay. */
    fun isAllowed(reasons: Array<AdBlockReason>): Boolean = reasons.isEmpty()
}
