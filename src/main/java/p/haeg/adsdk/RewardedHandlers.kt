package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * The format of an ad and the kind of data it carries: an ad that holds a VAST document is VAST.
 */
class AdFormatHolder(val adFormat: AdFormat) {
    var adDataType: AdDataType = AdDataType.UNKNOWN
        private set

    fun setAdReference(adReference: WeakReference<Any?>) {
        val vast = AdCacheLookup.lookup(AdCacheType.UNCACHEABLE, adReference.get(), "<VAST", false, 0, 3)
        adDataType = if (vast != null) AdDataType.VAST else AdDataType.UNKNOWN
    }
}

/** The handler of a rewarded ad: reports it loaded as analysed. */
open class DefaultAdAdapter2(private val adNetworkParams: AdNetworkParams) : AdHandler() {
    private val reporter = AdOpenedAction(adNetworkParams)

    override fun onAdLoaded(ad: Any?) {
        reporter.onAdLoaded(ad)
    }

    override fun onAdClicked() {
        reporter.onAdClicked()
    }
}

/** The handler of a rewarded ad whose creative is VAST. */
class VastAdAdapter(adNetworkParams: AdNetworkParams) : DefaultAdAdapter2(adNetworkParams)

/** Builds the handler of an AppLovin rewarded ad. */
class AppLovinRewardedHandlerFactory {
    fun create(adNetworkParams: AdNetworkParams): AdHandler = DefaultAdAdapter2(adNetworkParams)
}

/** The params of a banner found behind a mediator. */
class BannerParams(val adNetworkParams: AdNetworkParams)

/** The params of the banners found directly, kept while their ads live. */
object AdCacheManager {
    private val registered = java.util.Collections.synchronizedList(mutableListOf<WeakReference<AdNetworkParams>>())

    fun register(adNetworkParams: AdNetworkParams) {
        synchronized(registered) {
            registered.removeAll { it.get() == null }
            registered.add(WeakReference(adNetworkParams))
        }
    }
}
