package com.solrivia.bidservice

/**
 * Parameters for requesting ad bids from the SolriVia SDK.
 *
 * This class encapsulates the parameters of an ad bidding operation,
 * including ad formats, size, targeting parameters, and privacy settings.
 *
 * @property adFormats List of ad formats to request (BANNER, INTERSTITIAL, NATIVE, VAST, etc.)
 * @property isRewarded Whether the ad should be rewarded
 * @property adSize The requested ad size
 * @property bidFloor Minimum price the publisher will accept
 * @property impTagId Publisher-defined identification string for the impression
 * @property countryAlpha3 ISO 3166-1 alpha-3 country code (e.g., "USA", "FRA")
 * @property ip Device IP address
 * @property publisherId Publisher identifier
 * @property appStoreUrl URL to the app in the app store
 * @property privacyParams Privacy-related parameters
 * @property testMode Whether the request is made in test mode
 * @property testCreativeId Creative ID to return in test mode
 * @property userId User identifier
 * @property requestTimeoutMs Request timeout in milliseconds
 * @property ext Custom extension parameters
 *
 * @see PrivacyParams
 * @see AdFormat
 * @see AdSize
 */
data class BidParams(
    /**
     * List of ad formats to include in the bid request.
     */
    val adFormats: List<AdFormat>,

    /**
     * Whether this is a rewarded ad.
     * Default is false.
     */
    val isRewarded: Boolean = false,

    /**
     * Requested ad size.
     */
    val adSize: AdSize? = null,

    /**
     * Minimum price the publisher will accept for the ad impression.
     */
    val bidFloor: Double? = null,

    /**
     * Publisher-defined identification string for ad impressions.
     */
    val impTagId: String? = null,

    /**
     * ISO 3166-1 alpha-3 country code (e.g., "USA", "FRA", "GBR").
     */
    val countryAlpha3: String? = null,

    /**
     * IP address of the device requesting the ad.
     */
    val ip: String? = null,

    /**
     * Publisher identifier.
     */
    val publisherId: String? = null,

    /**
     * URL to the application's page in the app store.
     */
    val appStoreUrl: String? = null,

    /**
     * Privacy-related parameters.
     *
     * @see PrivacyParams
     */
    val privacyParams: PrivacyParams? = null,

    /**
     * Whether this request is in test mode.
     */
    val testMode: Boolean? = null,

    /**
     * Specific creative ID to return in test mode.
     */
    val testCreativeId: Int? = null,

    /**
     * User identifier.
     */
    val userId: String? = null,

    /**
     * Request timeout in milliseconds.
     */
    val requestTimeoutMs: Long? = null,

    /**
     * Custom extension parameters as key-value pairs.
     */
    val ext: Map<String, String>? = null,
) {
    /**
     * Checks whether this is an interstitial request.
     * @return true if adFormats includes INTERSTITIAL or VAST
     */
    fun isInterstitial(): Boolean {
        // VAST alone makes this true, so a video request is also interstitial. REWARDED is not
        // checked here, and isRewarded is independent of adFormats.
        return adFormats.contains(AdFormat.VAST) || adFormats.contains(AdFormat.INTERSTITIAL)
    }

    /**
     * Checks whether this is a banner request.
     * @return true if adFormats includes BANNER or INTERSTITIAL
     */
    fun isBanner(): Boolean {
        // INTERSTITIAL alone makes this true, so one request can be both banner and interstitial.
        // An empty adFormats makes every check false.
        return adFormats.contains(AdFormat.BANNER) || adFormats.contains(AdFormat.INTERSTITIAL)
    }

    /**
     * Checks whether this is a video request.
     * @return true if adFormats includes VAST
     */
    fun isVideo(): Boolean {
        // Only VAST counts. A REWARDED format entry does not make a request video.
        return adFormats.contains(AdFormat.VAST)
    }

    /**
     * Checks whether this is a native ad request.
     * @return true if adFormats includes NATIVE
     */
    fun isNative(): Boolean {
        // These checks are not exclusive: [NATIVE, BANNER] makes both isNative and isBanner true.
        // NONE matches no check.
        return adFormats.contains(AdFormat.NATIVE)
    }
}
