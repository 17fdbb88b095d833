package p.haeg.adsdk

import org.json.JSONObject

/** The remote config of the wrapper's ad-tag tracking: whether it is on, and the URLs it watches. */
class ArityConfig(private val tagsEnabled: Boolean, private val urlPatterns: List<String>) {
    fun isTagsEnabled(): Boolean = tagsEnabled

    fun getUrlPatterns(): Collection<String> = urlPatterns

    companion object {
        /** Reads "e" and "urls"; null or missing keys give tracking off with no URLs. */
        @JvmStatic
        fun fromJSONObject(json: JSONObject?): ArityConfig {
            val urls = json?.optJSONArray("urls")
            return ArityConfig(
                json?.optBoolean("e", false) ?: false,
                (0 until (urls?.length() ?: 0)).map { urls!!.optString(it) }
            )
        }
    }
}

/** The tag-tracking settings of the loaded blocklist. */
object ArityConfigProvider {
    fun get(): ArityConfig = AdSdkRegistry.blockList.getArityConfig()
}
