package p.haeg.adsdk

/** The ad a reward interceptor works on. */
class RewardInterceptorParams<L>(val adInfo: AdInfo)

/**
 * Passes a network's reward on: when the reward of a shown ad comes, the network's reward listener is
 * found in the ad and told, with the reward item.
 */
abstract class BaseRewardInterceptor<L, R>(val params: RewardInterceptorParams<L>) {
    abstract fun findRewardListener(ad: Any): L?

    abstract fun getRewardItem(ad: Any): R

    abstract fun onRewardGranted(rewardListener: L?, rewardItem: R)

    fun onReward(ad: Any) {
        onRewardGranted(findRewardListener(ad), getRewardItem(ad))
    }
}

/** The redirect URL that Unity's SCAR ads carry. */
class ScarRedirectData(private var url: String?) {
    fun redirectUrl(): String? = url

    fun clear() {
        url = null
    }
}

/** Reads a MAX ad: its network, creative and unit. */
object MaxAdInfoExtractor {
    fun extract(ad: Any?, format: com.appharbr.sdk.engine.adformat.AdFormat): Any? =
        (ad as? com.applovin.mediation.MaxAd)?.let {
            org.json.JSONObject()
                .put("network", it.networkName)
                .put("creative_id", it.creativeId)
                .put("unit_id", it.adUnitId)
                .put("format", format.name)
        }
}
