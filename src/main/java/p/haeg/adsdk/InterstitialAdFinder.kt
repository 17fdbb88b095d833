/*
 * Finds the underlying interstitial ad object for a mediated load. Under AdMob, GAM, MAX, AdMost
 * or Gravite mediation, it searches the mediator's ad for a Pangle interstitial by type. Under
 * LevelPlay, it walks from the registered Pangle adapter through listener maps and wrapped
 * adapters to reach a listener object. Other mediators get the raw ad from the params.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

internal class InterstitialAdFinder(override val adNetworkParams: AdNetworkParams) : AdLoadData() {

    override fun getNullValue(): Void? {
        return null
    }

    /**
     * Returns the first value of the named field in iteration order, or null when the value is not
     * a Map or the map is empty.
     */
    fun AbstractAdapter.readFirstMapValue(propertyName: String): Any? {
        return (FieldReader.readField(this, propertyName, MutableMap::class.java) as? Map<*, *>)
            ?.values
            ?.firstOrNull()
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getPangleInterstitial()
            }

            AdSdk.LEVELPLAY -> {
                getLevelPlayInterstitial()
            }

            else -> {
                adNetworkParams.getAd()
            }
        }
    }

    override fun createAdData(): AdLoadListener? {
        return InterstitialAdData(adNetworkParams)
    }

    private fun getPangleInterstitial(): PAGInterstitialAd? {
        // Checked first, so the PAGInterstitialAd type is touched only when the Pangle SDK is
        // present.
        if (!ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) {
            return null
        }
        // The cast assumes the registered Pangle interstitial config is a
        // PangleInterstitialConfig.
        val config =
            AdSdkManager.getInstance()
                .getAdNetworkConfig(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as PangleInterstitialConfig
        return AdReflectionHelper.findByType(
            PAGInterstitialAd::class.java,
            adNetworkParams.getAd(),
            config.adConfig.md
        )
    }

    private fun getLevelPlayInterstitial(): Any? {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter") ||
            !ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.AbstractAdapter")
        ) return null

        val adapters = AdapterRegistry.getAdapters()
        // Holder of the adapter registered under the name Pangle; null ends the lookup with a null
        // result.
        val rawPangle = AdReflectionHelper.getAdapterHolder(adapters, "Pangle", 0)
        // Each step runs only on a non-null result, so any missing link makes the whole lookup
        // return null.
        return rawPangle?.let { holder ->

            // Read mSlotIdToInterstitialListener from AbstractAdapter
            val listener = (holder.value as AbstractAdapter).readFirstMapValue("mSlotIdToInterstitialListener")

            // Unwrap the listener
            val unwrapped = listener?.let { o -> AdapterRegistry.unwrapListener(o) }

            // Read baseAdAdapter from the unwrapped listener
            val baseAdAdapter = unwrapped?.let { AdReflectionHelper.findByType(BaseAdAdapter::class.java, it, 0) }

            // Read adapter from BaseAdAdapter
            val adapter = baseAdAdapter?.let { AdReflectionHelper.findByType(AbstractAdapter::class.java, it, 0) }

            // Read mSlotIdToInterstitialAdListener from AbstractAdapter
            adapter?.readFirstMapValue("mSlotIdToInterstitialAdListener")

        }
    }


}
