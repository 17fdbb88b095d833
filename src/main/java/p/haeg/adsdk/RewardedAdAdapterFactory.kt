/*
 * Builds the adapter for a rewarded ad. A format holder with a weak reference to the ad is set on
 * adNetworkParams, then VAST data gets VastAdAdapter and every other type gets DefaultAdAdapter2.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdAdapterFactory : AdAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdHandler {
        val adFormatHolder = AdFormatHolder(AdFormat.REWARDED).also {
            it.setAdReference(WeakReference(adNetworkParams.getAd()))
        }
        adNetworkParams.setFormatHolder(adFormatHolder)

        return when (adFormatHolder.adDataType) {
            AdDataType.VAST -> VastAdAdapter(adNetworkParams)
            else -> DefaultAdAdapter2(adNetworkParams)
        }
    }
}
