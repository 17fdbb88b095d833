/*
 * Every callback has an empty default body, so an implementer overrides only the events it tracks,
 * and any other result has no effect.
 */
package p.haeg.adsdk

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Takes an adapter's results in place of the publisher's AHListener, for the SDK's own trackers. */
interface AdEventCallback {
    /**
     * Does nothing by default, so only an implementer that holds resources needs to override it.
     */
    fun release() {}

    fun onAdLoaded(ad: Any?, format: AdFormat, sdk: AdSdk, unitId: String?) {}

    fun onAdNotVerified(ad: Any?, format: AdFormat, reason: DirectMediationAdNotVerifyReason, sdk: AdSdk, unitId: String?) {}

    fun onAdIncident(
        ad: Any?, format: AdFormat, sdk: AdSdk, cid: String?, adUnitId: String?,
        blockReasons: Set<AdBlockReason>, reportReasons: Set<AdBlockReason>,
        packageName: String?, domain: String?, shouldLoadNewAd: Boolean, ignored: Boolean
    ) {}
}
