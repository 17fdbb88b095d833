package p.haeg.adsdk

import org.json.JSONObject

/** The publisher's settings, given when the SDK is initialized. */
class SdkConfiguration @JvmOverloads constructor(
    private val apsEnabled: Boolean = false,
    private val defaultFeaturePriority: Boolean = false,
    private val abTesting: JSONObject? = null
) {
    fun isApsEnabled(): Boolean = apsEnabled

    fun useDefaultFeaturePriority(): Boolean = defaultFeaturePriority

    fun abTestingData(): JSONObject? = abTesting
}
