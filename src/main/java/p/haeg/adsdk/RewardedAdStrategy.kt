/*
 * Supplies the rewarded load path, where ad data comes from the rewarded adapter factory and no
 * native ad is built. For MAX, AdMob, GAM, AdMost and Gravite mediators, the ad object is a Bigo
 * RewardVideoAd found by a cached reflection search. Other mediators get the raw ad.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

class RewardedAdStrategy(override val adNetworkParams: AdNetworkParams) : AdLoadData() {

    override fun createAdData(): AdLoadListener {
        return RewardedAdAdapterFactory().createAdapter(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> loadBigoRewardedAd()
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> createBigoRewardedAd()
            else -> adNetworkParams.getAd()
        }
    }

    fun createBigoRewardedAd(): Any? {
        // The class check comes before the config cast and the RewardVideoAd class reference, so a
        // missing Bigo SDK returns null after logging.
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            ErrorLogger.logError("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        val bigoConfig = AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
        // Searches the ad for a RewardVideoAd using the Bigo rewarded config's reflection data,
        // keyed by the Bigo rewarded cache type.
        return AdReflectionHelper.findCachedByType(
            AdCacheType.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.getAd(),
            bigoConfig.getReflectionConfig().getMd()
        )
    }

    fun loadBigoRewardedAd(): Any? {
        val extractedData = MaxAdInfoExtractor.extract(adNetworkParams.getAd(), AdFormat.REWARDED)
        // Extraction runs before the class check, so the params record whether extraction
        // succeeded even when null is returned.
        adNetworkParams.setHasExtractedData(extractedData != null)
        adNetworkParams.setExtractedData(extractedData)
        if (!ClassAvailability.isClassAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            ErrorLogger.logError("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        val bigoConfig = AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
        return AdReflectionHelper.findCachedByType(
            AdCacheType.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.getAd(),
            bigoConfig.getReflectionConfig().getMd()
        )
    }

    override fun createNativeAd(): Nothing? {
        return null
    }

}
