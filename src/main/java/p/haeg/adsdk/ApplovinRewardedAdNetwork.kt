/*
 * Finds the AppLovin rewarded ad object for whichever mediator served the ad, and builds its
 * handler. getAdObject chooses a lookup by mediator SDK: the AdMob-style mediators use
 * getAppLovinAdObject, LevelPlay uses getLevelPlayAdObject, and any other mediator gets the ad
 * held by adNetworkParams. Both lookups take the md value for the reflection helper from
 * getRewardedConfig, and use a fixed default when that config is absent.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

internal class ApplovinRewardedAdNetwork(override val adNetworkParams: AdNetworkParams) :
    AdLoadData() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> getAppLovinAdObject()
            AdSdk.LEVELPLAY -> getLevelPlayAdObject()
            else -> adNetworkParams.getAd()
        }
    }

    /**
     * The ad is searched for an AppLovinMediationAdapter instance only when the adapter name
     * mentions it and the class is present. Otherwise the AppLovin SDK singleton is returned if
     * its class is present and a context exists. In every other case the result is null.
     */
    fun getAppLovinAdObject(): Any? {
        return if (adNetworkParams.getAdapterName()
                .contains("AppLovinMediationAdapter") && ClassAvailability.isClassAvailable(
                "com.google.ads.mediation.applovin.AppLovinMediationAdapter"
            )
        ) {
            AdReflectionHelper.findByType(
                baseClass = AppLovinMediationAdapter::class.java,
                clientAdView = adNetworkParams.getAd(),
                md = getRewardedConfig()?.getAppLovinDetails()?.getMd()
                    ?: 7
            )
        } else if (ClassAvailability.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AppHarbr.getContext() != null) {
            AppLovinSdk.getInstance(AppHarbr.getContext())
        } else {
            null
        }
    }

    /**
     * Walks two levels of adapter holders. It first reads the rewarded smash listener from the
     * mediation manager's AppLovin holder, then reads the AppLovin rewarded listener from the
     * AppLovin holder inside that unwrapped listener. A null at any step short-circuits, and the
     * final value, null included, is handed to unwrapListener.
     */
    fun getLevelPlayAdObject(): Any? {
        return if (ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) {
            val mediationManager = AdapterRegistry.getMediationManager()

            val mRewardedVideoSmashListener = AdReflectionHelper.getAdapterHolder(
                src = mediationManager,
                providerName = "AppLovin",
                mediatorType = getRewardedConfig()?.getLevelPlayDetails()?.getMd()
                    ?: 10
            )?.let { adapter ->
                FieldReader.readField(
                    adapter.value,
                    "mRewardedVideoSmashListener",
                    Any::class.java
                )
            }
            // The stored listener goes through unwrapListener before the second holder lookup,
            // which uses mediator type 1 instead of the configured value.
            val realRewardedVideoSmashListener =
                mRewardedVideoSmashListener?.let { AdapterRegistry.unwrapListener(it) }
            realRewardedVideoSmashListener?.let { listener ->
                AdReflectionHelper.getAdapterHolder(
                    src = listener,
                    providerName = "AppLovin",
                    mediatorType = 1
                )
            }?.let {
                val adapter = it.value
                if (adapter != null) {
                    FieldReader.readField(
                        adapter,
                        "mAppLovinRewardedVideoListener",
                        Any::class.java
                    )
                } else {
                    null
                }
            }.let {
                AdapterRegistry.unwrapListener(it)
            }
        } else null
    }

    override fun getNullValue(): Nothing? = null

    /**
     * Returns the config only when the registry holds a RewardedAdConfig for the AppLovin rewarded
     * format. Any other type, or no config, yields null, so callers fall back to their defaults.
     */
    fun getRewardedConfig(): RewardedAdConfig? {
        val config = AdSdkManager.getInstance()
            .getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.REWARDED)
        return if (config is RewardedAdConfig) {
            config
        } else {
            null
        }
    }

    /**
     * A new factory is created on each call to build the handler.
     */
    override fun createAdData(): AdHandler {
        return AppLovinRewardedHandlerFactory().create(adNetworkParams)
    }
}
