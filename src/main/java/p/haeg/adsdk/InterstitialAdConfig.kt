/*
 * Builds detail configs from the "max_adview" and "wv" children of the JSON's "interstitial"
 * object. If the JSON or that object is null, both fields keep their empty defaults.
 */
package p.haeg.adsdk

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialAdConfig(
    jsonObj: JSONObject?,
) : BaseAdConfig(jsonObj, "interstitial") {

    @JvmField
    var webViewConfig: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()

    @JvmField
    var maxAdViewConfig: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()

    init {
        jsonObj?.let { jsonObject ->
            jsonObject.optJSONObject("interstitial")?.let { adConfig ->
                parseMaxAdView(adConfig)
                parseWebView(adConfig)
            }
        }
    }

    /**
     * A missing "max_adview" key passes null to the constructor and still replaces the earlier
     * value.
     */
    fun parseMaxAdView(adConfig: JSONObject) {
        val maxConfig = adConfig.optJSONObject("max_adview")
        maxAdViewConfig = RefGenericConfigAdNetworksDetails(maxConfig)
    }

    fun parseWebView(adConfig: JSONObject) {
        val wvConfig = adConfig.optJSONObject("wv")
        webViewConfig = RefGenericConfigAdNetworksDetails(wvConfig)
    }

    fun getMaxAdViewConfig(): RefGenericConfigAdNetworksDetails = maxAdViewConfig

    fun getWebViewConfig(): RefGenericConfigAdNetworksDetails = webViewConfig
}
