package p.haeg.adsdk

import com.appharbr.sdk.engine.features.FeaturePriorityInfo
import org.json.JSONObject

/** The SDK's settings as the loaded blocklist gives them. */
class RemoteSettings internal constructor(private val blockList: BlockListConfig) {
    fun featurePriorityInfo(): FeaturePriorityInfo = blockList.getPriorityInfo()

    fun isExpandableBannerEnabled(): Boolean = blockList.isExpbEnabled()

    /** ff.expb.br: whether expands that the wrapper blocked are reported one by one. */
    fun isBlockedExpandReportEnabled(): Boolean =
        blockList.getSettingsJson().optJSONObject("ff")?.optJSONObject("expb")?.optBoolean("br", false) ?: false

    /** How long the wrapper script stays fresh. */
    fun getCacheDurationMs(): Long = blockList.getWcdMillis()

    fun getDebugMode(): Boolean = blockList.isWdbgEnabled()

    fun isApsEnabled(): Boolean = blockList.isApsEnabled()

    fun isAmazonBannerEnabled(): Boolean = blockList.isApsmEnabled()

    fun isApsHtmlEnabled(): Boolean = blockList.isApsHtmlEnabled()

    fun isAmazonEnabled(): Boolean = blockList.isWaaEnabled()

    fun isMraidEnabled(): Boolean = blockList.isWmrEnabled()

    /** w.wbme: whether the wrapper blocks MRAID expands. */
    fun isBlockMraidExpand(): Boolean =
        blockList.getSettingsJson().optJSONObject("w")?.optBoolean("wbme", false) ?: false

    /** A section of the blocklist's "sdk_config"; empty when it is missing. */
    fun getJsonConfig(key: String): JSONObject = blockList.getConfigJson().optJSONObject(key) ?: JSONObject()
}
