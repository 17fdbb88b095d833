/*
 * Locates by reflection the Bigo BannerAd behind a banner, choosing the path by mediator SDK. For
 * MAX the BannerAd is searched directly in the ad object. For AdMob and GAM a CustomEventAdapter
 * is found first and then the BannerAd inside it, and any other mediator gets the raw ad back.
 * Lookups use AdReflectionHelper.findCachedByType with md values from the BigoBannerConfig held by
 * AdSdkManager, and they return null when the Bigo class is not available.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

internal class BigoBannerFactory(override val adNetworkParams: AdNetworkParams) : AdLoadData() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> createBigoBanner()
            AdSdk.ADMOB, AdSdk.GAM -> createMediatorBanner()
            else -> adNetworkParams.getAd()
        }
    }

    override fun getNullValue(): Nothing? {
        return null
    }

    override fun createParams(): BannerParams {
        return BannerParams(adNetworkParams)
    }

    private fun createMediatorBanner(): Any? {
        // Unlike the MAX path, a missing Bigo class here is also logged as an error.
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.BannerAd")) {
            val errorMessage =
                "Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!"
            ErrorLogger.logError(errorMessage)
            return null
        }
        val bigoMediatorConfig = getBigoBannerConfig()
        return AdReflectionHelper.findCachedByType(
            cacheType = AdCacheType.BIGO_MEDIATOR_OBJECT,
            clazz = CustomEventAdapter::class.java,
            obj = adNetworkParams.getAd(),
            md = bigoMediatorConfig.getMediatorConfig().md
        )?.let {
            // This second lookup runs only if the adapter was found; otherwise the whole chain
            // yields null.
            AdReflectionHelper.findCachedByType(
                AdCacheType.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                it,
                bigoMediatorConfig.getBannerAdConfig().md
            )
        }
    }

    private fun createBigoBanner(): Any? {
        // Registration happens before the class check, so it occurs even when the Bigo class is
        // absent.
        AdCacheManager.register(adNetworkParams)
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.BannerAd")) {
            return null
        }
        return AdReflectionHelper.findCachedByType(
            AdCacheType.BIGO_BANNER_OBJECT,
            BannerAd::class.java,
            adNetworkParams.getAd(),
            getBigoBannerConfig().getBannerAdConfig().md
        )
    }

    private fun getBigoBannerConfig(): BigoBannerConfig {
        // The cast raises ClassCastException if the returned banner config is of another type.
        return AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.BIGO_ADS, AdFormat.BANNER) as BigoBannerConfig
    }
}
