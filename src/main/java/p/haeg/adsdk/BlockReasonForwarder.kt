/*
 * Passes block reasons from a listener callback straight to a rewarded adapter's onBlockReasons.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdBlockReason

class BlockReasonForwarder (
    private val adapter: PubMaticRewardedAdapter,
) : BlockReasonListener {
    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>?) {
        adapter.onBlockReasons(adBlockReasons)
    }
}
