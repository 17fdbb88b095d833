package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** A GAM native banner: its creative is JSON, found with the native lookup ids. */
class GamNativeBannerAdapter internal constructor(
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val ids: AdmobGamNativeAdReflectionIds
) : BaseBannerAdapter<Any?>() {
    override val dataType: AdDataType get() = AdDataType.JSON

    override fun fetchValue(adView: WeakReference<Any?>) {
        resolvedValue = JsonExtractor.extract(ids.jsonReflectionId, adView.get(), null, emptyList(), 3)
            ?.optString("creativeId")?.takeIf { it.isNotEmpty() }
    }
}

/** A GAM banner: its creative is MRAID, with the creative id where the config says. */
class GamBannerAdapter(
    private val config: GamBannerConfig,
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val cacheType: AdCacheType
) : BaseBannerAdapter<Any?>() {
    override val dataType: AdDataType get() = AdDataType.MRAID

    override fun fetchValue(adView: WeakReference<Any?>) {
        val details = config.bannerDetails
        resolvedValue = AdCacheLookup.lookup(
            cacheType, adView.get(), details.key, false, details.ml, details.getActualMd(mediatorSdk, adFormat)
        )?.value
    }
}

/** Reports a loaded GAM banner with the creative id its adapter found. */
open class GamBannerListener(private val adNetworkParams: AdNetworkParams) : AdOpenedAction(adNetworkParams) {
    override fun creativeId(): String? = adNetworkParams.getAdapter()?.getUnitId() ?: super.creativeId()
}

/** Reports a loaded GAM native banner, whose creative is JSON. */
class GamJsonBannerListener(adNetworkParams: AdNetworkParams) : GamBannerListener(adNetworkParams)
