/*
 * Supplies the native load path. It builds a processor that pairs a validator with an extractor,
 * and it yields the ad object. That object is unwrapped for AdMob, GAM and MAX mediators and
 * passed through unchanged otherwise.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NativeAdStrategy(override val adNetworkParams: AdNetworkParams) : AdLoadData() {

    override fun createNativeAd(): NativeAdProcessor? {
        return NativeAdProcessor(
            NativeAdValidator(),
            NativeAdExtractor(getAdConfig(), null, AdFormat.NATIVE, adNetworkParams.mediatorExtraData, NativeAdTypeResolver(), adNetworkParams.getAdListener())
        )
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                NativeAdUnwrapper.unwrap(AdFormat.NATIVE, adNetworkParams.getAd())
            }

            else -> {
                adNetworkParams.getAd()
            }
        }
    }

    /**
     * Native loads produce no ad data, so this returns null.
     */
    override fun createAdData(): Nothing? {
        return null
    }

}
