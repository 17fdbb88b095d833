/*
 * Builds a banner adapter for a GAM ad, either native-backed or standard, and attaches it and the
 * ad to the params. It then returns a listener chosen by the adapter's data type.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkStrategyFactory : AdAdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdLoadListener? {
        val adapter: BaseBannerAdapter<*> =
            if (adNetworkParams.isNativeAd()) {
                GamNativeBannerAdapter(adNetworkParams.mediatorExtraData.mediatorSdk, AdFormat.BANNER,AdmobGamNativeAdReflectionIds(AdCacheType.GAM_NATIVE_JSON))
            } else {
                GamBannerAdapter(
                    AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    AdFormat.BANNER,
                    AdCacheType.GAM_BANNER
                )
            }

        // The adapter is stored on the params before either listener is created from those same
        // params.
        adNetworkParams.setAdapter(adapter)
        // A weak reference does not keep the ad alive after its other references are gone.
        adapter.setAdReference(WeakReference(adNetworkParams.getAd()))

        // A JSON data type gets the JSON listener, and every other type gets the plain one.
        return when (adapter.getAdDataType()) {
            AdDataType.JSON -> GamJsonBannerListener(adNetworkParams)
            else -> GamBannerListener(adNetworkParams)
        }
    }
}
