package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

/**
 * The config of each (ad network, format) pair, built from the blocklist's "sdk_config" section under
 * the key "<network>_<format>"; a missing section gives the defaults.
 */
object AdSdkManager {
    private val configs = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun getInstance(): AdSdkManager = this

    /** Null for a pair that has no config class. */
    fun getAdNetworkConfig(sdk: AdSdk, format: AdFormat): Any? {
        val key = "${sdk.name.lowercase()}_${format.name.lowercase()}"
        configs[key]?.let { return it }
        val json = AdSdkRegistry.blockList.getConfigJson()
        val config: Any = when {
            sdk == AdSdk.MYTARGET && format == AdFormat.INTERSTITIAL -> MyTargetAdHolder(json)
            sdk == AdSdk.GAM && format == AdFormat.BANNER -> GamBannerConfig(json)
            sdk == AdSdk.BIGO_ADS && format == AdFormat.BANNER -> BigoBannerConfig(json)
            sdk == AdSdk.BIGO_ADS && format == AdFormat.REWARDED -> BigoRewardedConfig(json)
            sdk == AdSdk.PANGLE && format == AdFormat.INTERSTITIAL -> PangleInterstitialConfig(json)
            sdk == AdSdk.APPLOVIN && format == AdFormat.REWARDED -> RewardedAdConfig(json)
            sdk == AdSdk.PREBID && format == AdFormat.INTERSTITIAL -> PrebidHandlerHolder(json)
            sdk == AdSdk.NIMBUS || sdk == AdSdk.UNITY -> AdConfig(json, key)
            sdk == AdSdk.ADMOB && format == AdFormat.REWARDED -> AdMobRewardedAd(json, key)
            sdk == AdSdk.ADMOB -> AdNetworkConfig(json, key)
            else -> return null
        }
        return configs.putIfAbsent(key, config) ?: config
    }

    /** Drops the built configs, so the next reads follow a newly loaded blocklist. */
    fun reset() {
        configs.clear()
    }
}
