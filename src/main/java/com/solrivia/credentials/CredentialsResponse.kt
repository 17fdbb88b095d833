package com.solrivia.credentials

import com.solrivia.serialization.json.DefaultJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The rotator's answer to the credentials request: one config per requested format (keyed by the
 * format's name), the device's address and country as the rotator sees them, and SDK switches.
 */
@Serializable
data class CredentialsResponse(
    val status: String? = null,
    val ip: String? = null,
    @SerialName("country_alpha3")
    val countryAlpha3: String? = null,
    @SerialName("test_mode")
    val testMode: Boolean? = null,
    @SerialName("use_bidfloor_cache")
    val useBidFloorCache: Int? = null,
    @SerialName("banner")
    val bannerAdFormatConfig: AdFormatConfig? = null,
    @SerialName("interstitial")
    val interstitialAdFormatConfig: AdFormatConfig? = null,
    @SerialName("reward")
    val rewardAdFormatConfig: AdFormatConfig? = null,
    @SerialName("native")
    val nativeAdFormatConfig: AdFormatConfig? = null,
) {
    /** The address split by kind, as the bid request does: one with ':' is IPv6. */
    val ipv4: String? get() = ip?.takeIf { ':' !in it }
    val ipv6: String? get() = ip?.takeIf { ':' in it }

    /** The Solrivia provider of each format; null when the format has none. */
    val bannerConfig: AdNetworkConfig? get() = bannerAdFormatConfig.solriviaConfig()
    val interstitialConfig: AdNetworkConfig? get() = interstitialAdFormatConfig.solriviaConfig()
    val rewardedConfig: AdNetworkConfig? get() = rewardAdFormatConfig.solriviaConfig()
    val nativeConfig: AdNetworkConfig? get() = nativeAdFormatConfig.solriviaConfig()

    fun isStatusOk(): Boolean = status == ShortResponse.STATUS_OK

    private fun AdFormatConfig?.solriviaConfig(): AdNetworkConfig? =
        this?.adNetworksConfigs?.let { runCatching { it.solrivia }.getOrNull() }

    companion object {
        /** Null when the text is not a credentials object. */
        fun fromJsonString(jsonString: String): CredentialsResponse? =
            runCatching { DefaultJson.decodeFromString(serializer(), jsonString) }.getOrNull()
    }
}
