package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Resolves, for one (network, format), the network's ad object behind what the mediator handed over,
 * and the handler that follows it. [create] picks the subclass for an ad.
 */
abstract class AdLoadData {
    abstract val adNetworkParams: AdNetworkParams

    /** What stands for "no ad". */
    open fun getNullValue(): Any? = null

    /** The network's ad object; by default the object the mediator handed over. */
    open fun getAdObject(): Any? = adNetworkParams.getAd()

    /** The handler that follows the ad, if the format has one. */
    open fun createAdData(): AdLoadListener? = null

    open fun createNativeAd(): NativeAdProcessor? = null

    open fun createParams(): BannerParams? = null

    /** The config of the ad's network and format. */
    fun getAdConfig(): Any? = adNetworkParams.mediatorExtraData.let {
        AdSdkManager.getInstance().getAdNetworkConfig(it.networkSourceName, it.getFormat())
    }

    companion object {
        /** The resolver for the ad's network (its networkSourceName) and format. */
        fun create(adNetworkParams: AdNetworkParams): AdLoadData {
            val info = adNetworkParams.mediatorExtraData
            val format = info.getFormat()
            return when {
                info.networkSourceName == AdSdk.PANGLE && format == AdFormat.INTERSTITIAL -> InterstitialAdFinder(adNetworkParams)
                info.networkSourceName == AdSdk.APPLOVIN && format == AdFormat.REWARDED -> ApplovinRewardedAdNetwork(adNetworkParams)
                info.networkSourceName == AdSdk.BIGO_ADS && format == AdFormat.BANNER -> BigoBannerFactory(adNetworkParams)
                info.networkSourceName == AdSdk.BIGO_ADS && format == AdFormat.REWARDED -> RewardedAdStrategy(adNetworkParams)
                format == AdFormat.NATIVE -> NativeAdStrategy(adNetworkParams)
                else -> AdNetworkProvider(adNetworkParams)
            }
        }
    }
}
