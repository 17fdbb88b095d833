/*
 * Loads a wrapper script, fills its configuration placeholder with JSON built from settings, and
 * keeps the result in wrapperScript for later per-ad adjustment. Script text from memory or
 * storage flows through loadStoredData or reloadWrapper into buildWrapperConfig.
 * buildWrapperConfig assembles base, APS, tag and MRAID sections into one object and substitutes
 * it for the placeholder. applyAdFormatFlags and enableArityTracker then rewrite the serialized
 * defaults by exact text replacement, so they depend on the literals written by addMraidDefaults
 * and addTagConfig.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Storage keys here must match the literal keys read back in isCacheValid, reloadWrapper and
 * loadStoredData; changing one side alone breaks the lookup.
 */
internal class WrapperScriptManager : WrapperLoaderBase(
    storageKeys = WrapperStorageKeys(
        wrapperPrefKey = "wrapper.js",
        lastUpdatePrefKey = "sdk_w_last_update",
        existsPrefKey = "ge_sdk_w_exist"
    )
) {

    /**
     * Builds the endpoint on the first call and returns the same instance afterwards.
     */
    override fun getEndPoint(): AdEndPoint<Any> {
        if (cachedEndPoint == null) {
            cachedEndPoint = WrapperEndPoint(
                params = AdParams(deviceInfo = false),
                clazz = Any::class.java,
                onResult = null
            )
        }
        return cachedEndPoint as WrapperEndPoint
    }

    @JvmField
    var wrapperScript: String? = null
    override fun transformRaw(rawData: String): String = rawData
    fun getWrapperScript() = wrapperScript
    override fun getCacheDuration() = 0L
    /**
     * Validity uses the settings TTL rather than getCacheDuration, which returns 0. For example, a
     * last update 1000 ms ago with a 3600000 ms TTL is still valid. A missing timestamp reads as
     * 0, so the cache then counts as expired unless the TTL exceeds the current epoch time.
     */
    override fun isCacheValid(): Boolean {
        val last = LocalStorage.getInstance().getLong("sdk_w_last_update", 0L)
        val ttl = AdSdkRegistry.getSettings().getCacheDurationMs()
        return System.currentTimeMillis() - last < ttl
    }

    override fun isLoading(): Boolean = isWrapperLoading.get()
    override fun clearLoadingFlag() {
        isWrapperLoading.set(false)
    }

    override fun shouldPreload() = false
    /**
     * After the base reload, re-reads the stored script file and rebuilds the config from it.
     */
    override fun reloadWrapper() {
        super.reloadWrapper()
        val raw = LocalStorage.getInstance().readFile("wrapper.js", "ge_sdk_w_exist")
        buildWrapperConfig(raw)
    }

    override fun onReset() {
    }

    override fun hasData() = !wrapperScript.isNullOrEmpty()

    /**
     * Non-empty in-memory data is preferred. Otherwise the stored file is read only when the
     * exists flag is set, and the method returns without building when it is not. An empty result
     * leaves wrapperScript unchanged.
     */
    override fun loadStoredData(decodedStreamInMemoryData: String?) {
        val raw = decodedStreamInMemoryData?.takeIf { it.isNotEmpty() }
            ?: if (LocalStorage.getInstance().getBoolean("ge_sdk_w_exist", false)) {
                LocalStorage.getInstance().readFile("wrapper.js", "ge_sdk_w_exist")
            } else {
                return
            }
        if (!raw.isEmpty()) {
            buildWrapperConfig(raw)
        }
    }

    fun scriptOrEmpty(js: String?): String = js.orEmpty()
    override fun isDataValid(decodedData: String) = true

    /**
     * The version is extracted twice: once asynchronously into JsVersionHolder and once
     * synchronously for storage.
     */
    override fun onDataDecoded(decodedData: String) {
        extractJsVersionAsync(decodedData)
        // The version is parsed from the decoded script itself; a blank version is not stored.
        val version = parseJsVersion(decodedData).takeIf { it.isNotBlank() }
        if (version != null) {
            LocalStorage.getInstance().putString("jsw_version", version)
        }
    }

    /**
     * Empty scripts are ignored, so any previous wrapperScript stays in place. All sections are
     * added to one shared JSONObject before injection, and the version is extracted only while
     * none is known.
     */
    fun buildWrapperConfig(wrapperJS: String) {
        if (wrapperJS.isEmpty()) return

        // Trigger async JS version extraction
        if (JsVersionHolder.getVersion().isBlank()) {
            extractJsVersionAsync(wrapperJS)
        }

        val conf = createBaseConfig()
        addApsConfig(conf)
        addAmazonConfig(conf)
        addTagConfig(conf)
        addMraidDefaults(conf)

        injectConfig(wrapperJS, conf)
    }

    fun createBaseConfig(): JSONObject {
        val registry = AdSdkRegistry
        // Starts from the "c" object of the w_s config when present, so its keys are kept, and
        // then sets debug on top.
        val config = registry.getSettings().getJsonConfig("w_s")
        val conf = config.optJSONObject("c") ?: JSONObject()

        conf.put("debug", registry.getSettings().getDebugMode())
        return conf
    }

    fun addApsConfig(wrapperConf: JSONObject) {
        val isAphEnabled = AdVerificationHelper.getConfiguration()?.isApsEnabled() ?: false
        val isApsEnabled =
            isAphEnabled || AdSdkRegistry.getSettings().isApsEnabled()
        val isAmazonBannerEnabled =
            AdSdkRegistry.getSettings().isAmazonBannerEnabled() && AdSdkRegistry.getSettings()
                .isApsHtmlEnabled()

        // The html e flag is true only when either APS source is enabled and both the banner and
        // HTML settings are on. The d flag is always false.
        val e = isApsEnabled && isAmazonBannerEnabled
        val d = false

        val apsConf = JSONObject().apply {
            put("e", e)
            put("d", d)
        }

        val apsSection = JSONObject().apply {
            put("html", apsConf)
        }

        wrapperConf.put("aps", apsSection)
    }

    fun addAmazonConfig(wrapperConf: JSONObject) {
        wrapperConf.put("amazonAdsEnabled", AdSdkRegistry.getSettings().isAmazonEnabled())
    }

    fun addTagConfig(wrapperConf: JSONObject) {
        val tagCfg = ArityConfigProvider.get()
        wrapperConf.put("jsTagsEnabled", tagCfg.isTagsEnabled())
        wrapperConf.put("arityUrlPatterns", JSONArray(tagCfg.getUrlPatterns()))
        // Written as the string "false" so the serialized text matches exactly what
        // enableArityTracker replaces.
        wrapperConf.put("arityAndroidTracker", "false")
    }

    /**
     * These literal defaults are later matched as text by applyAdFormatFlags, so changing a value
     * or its type here stops that replacement.
     */
    fun addMraidDefaults(wrapperConf: JSONObject) {
        wrapperConf.put("mraidEnabled", false)
        wrapperConf.put("blockMraidExpand", false)
        wrapperConf.put("adFormat", -1)
    }

    fun injectConfig(wrapperJS: String, wrapperConf: JSONObject) {
        // Only the first case-insensitive #{cfg} occurrence is replaced, and a script without one
        // is stored unchanged.
        wrapperScript = wrapperJS.replaceFirst("#{cfg}", wrapperConf.toString(), ignoreCase = true)
    }

    fun extractJsVersionAsync(wrapperJS: String) = execute {
        JsVersionHolder.setVersion(parseJsVersion(wrapperJS))
    }

    private fun parseJsVersion(wrapperJS: String): String {
        // Only the first 500 characters are searched for a quoted window.__geVersion assignment.
        // For example, window.__geVersion="abc" yields abc, and no match gives an empty string.
        val jsVersionPattern = "window\\.__geVersion\\s*=\\s*[\"']([^\"']+)[\"']".toRegex()
        val head = wrapperJS.take(500)
        val matchResult = jsVersionPattern.find(head)
        return matchResult?.groupValues?.get(1) ?: ""
    }

    /**
     * A null script yields empty, a null format returns the script untouched, and only banners are
     * rewritten. For banners, the MRAID flags become quoted strings of the current settings and
     * adFormat becomes 1. The match relies on JSONObject.toString emitting no spaces, as in
     * "mraidEnabled":false.
     */
    fun applyAdFormatFlags(js: String?, adFormat: AdFormat?): String {
        if (js == null) return ""
        if (adFormat == null) return js
        return if (adFormat == AdFormat.BANNER) {
            val registry = AdSdkRegistry
            js
                .replace(
                    "\"mraidEnabled\":false",
                    "\"mraidEnabled\":\"${registry.getSettings().isMraidEnabled()}\""
                )
                .replace(
                    "\"blockMraidExpand\":false",
                    "\"blockMraidExpand\":\"${registry.getSettings().isBlockMraidExpand()}\""
                )
                .replace(
                    "\"adFormat\":-1",
                    "\"adFormat\":1"
                )
        } else {
            js
        }
    }

    /**
     * Flips the tracker value only where the exact quoted false text from addTagConfig remains,
     * and a null script gives empty.
     */
    fun enableArityTracker(js: String?): String {
        if (js == null) return ""
        return js.replace("\"arityAndroidTracker\":\"false\"", "\"arityAndroidTracker\":\"true\"")
    }
}
