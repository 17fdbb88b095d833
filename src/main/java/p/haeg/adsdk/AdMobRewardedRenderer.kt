package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType

/**
 * Tells an AdMob rewarded ad apart: its identifier is the creative id of its info, else the one its
 * creative-id extractor finds in the ad.
 */
internal class AdMobRewardedRenderer(
    private var ad: Any?,
    private val adapterConfig: Any?,
    private val adCacheKey: Any?,
    private val adContext: Any?,
    private val adInfo: AdInfo,
    private val bannerAdapter: BaseBannerAdapter<*>?
) : DefaultAdAdapter() {
    override fun getDataType(): AdDataType = AdDataType.MRAID

    override fun release() {
        ad = null
        bannerAdapter?.release()
    }

    override fun getIdentifier(source: Any?): String? =
        adInfo.creativeId ?: bannerAdapter?.searchValue(source ?: ad)?.takeIf { it.isNotEmpty() }

    override fun getContext(): AdSdk = adInfo.sdk
}
