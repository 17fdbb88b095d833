/*
 * Holds the blocklist configuration, a JSON document taken from memory or, when the "ge_bl_exist"
 * flag is set, from the stored file "bl_ge.txt". loadStoredData parses it into the root object and
 * its clkDomains, domains, bidders, sdk_settings and sdk_config sections, plus priority info and a
 * map of excluded networks. The getters then read feature switches and thresholds from those
 * sections on each call, with fixed defaults, so before a successful load they return empty
 * objects or defaults. Cache validity compares the time since "bl_last_update" with the bcd
 * threshold, while disable, onDataDecoded and clearStoredState update flags in LocalStorage.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.features.FeaturePriorityInfo
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Provides access to the Blocklist configuration data.
 */
internal class BlockListConfig:
    WrapperLoaderBase(
        WrapperStorageKeys(
            "bl_ge.txt", "bl_last_update",
            "ge_bl_exist"
        )
    ),
    ConfigSource
{
    private var rootJson: JSONObject = JSONObject()
    private var domainsJson: JSONObject = JSONObject()
    private var clkDomainsJson: JSONObject = JSONObject()
    private var biddersJson: JSONObject = JSONObject()
    private var settingsJson: JSONObject = JSONObject()
    private var configJson: JSONObject = JSONObject()
    private var priorityInfo: FeaturePriorityInfo = FeaturePriorityInfo()
    // Holds only networks whose state is not NORMAL; it stays empty until a load finds an
    // "adnetwork_exclude" array.
    private var excludedNetworks = emptyMap<AdSdk, NetworkState>()

    // enabled by default
    private val loadingFlag = AtomicBoolean(true)

    // Evaluated on each access, so it always reflects the current settingsJson.
    private val ltvEnabled : Boolean
        get() = settingsJson.optJSONObject("ff")?.optJSONObject("ltv")?.optBoolean("e", false) ?: false
    private val ltvThreshold : Long
        get() {
            // The threshold is stored in seconds under ff.ltv.th, so the default 600 becomes
            // 600000 ms.
            val secs =  settingsJson.optJSONObject("ff")?.optJSONObject("ltv")?.optLong("th", 600) ?: 600L;
            return TimeUnit.SECONDS.toMillis(secs)
        }

    /**
     * @return A JSONObject representing the bidders data.
     */
    fun getBiddersJson(): JSONObject {
        return biddersJson
    }

    /**
     * Returns the caching threshold, in milliseconds.
     *
     * @return The caching threshold in milliseconds.
     */
    fun getBcdThreshold(): Double {
        return settingsJson.optDouble("bcd", 10800000.0) // 3 hours (in milliseconds)
    }

    fun getBcdThresholdLong(): Long {
        // Drops any fractional part; isCacheValid and getBcdMillis both use this value, so "bcd"
        // sets the cache lifetime.
        return getBcdThreshold().toLong()
    }

    /**
     * @return A JSONObject representing click domains data.
     */
    fun getClkDomainsJson(): JSONObject {
        return clkDomainsJson
    }

    /**
     *  @return A JSONObject of the x settings.
     */
    fun getFfXSettings(): JSONObject? {
        return settingsJson.optJSONObject("ff")?.optJSONObject("x")
    }

    /**
     *  @return A JSONObject of the dbm settings.
     */
    fun getDbmSettings(): JSONObject? {
        return settingsJson.optJSONObject("ff")?.optJSONObject("dbm")
    }

    /**
     * @return A JSONObject representing non-click domains data.
     */
    fun getDomainsJson(): JSONObject {
        return domainsJson
    }

    fun getEsrThreshold(): Double {
        return settingsJson.optDouble("esr", 0.002) // 0.2%
    }

    fun getPriorityInfo(): FeaturePriorityInfo {
        return priorityInfo
    }

    fun getUsanAdSdks(): List<AdSdk> {
        try {
            // Each element of ff.fc.usan is an integer id mapped through AdSdk.valueFrom; a
            // missing fc object or usan array gives an empty list, and a read-only copy is
            // returned.
            val list = mutableListOf<AdSdk>()
            val fc = settingsJson.optJSONObject("ff")?.optJSONObject("fc")
            val usan = fc?.optJSONArray("usan")
            if (usan != null) {
                for (i in 0 until usan.length()) {
                    list.add(AdSdk.valueFrom(usan[i] as Int))
                }
            }
            return list.toList()
        } catch (exp: JSONException) {
            ErrorLogger.logException(exp)
            return emptyList()
        }
    }

    fun getWcdMillis(): Long {
        //get wcd in milliseconds, or 5 days by default
        return settingsJson.optJSONObject("w")?.optLong("wcd", 432000000) ?: (432000000)
    }

    fun getLtvThresholdMillis(): Long {
        return ltvThreshold
    }

    fun getFcrUsanSdks(): List<AdSdk> {
        try {
            val list = mutableListOf<AdSdk>()
            // Same as getUsanAdSdks, but reads the usan array under ff.fcr.
            val fc = settingsJson.optJSONObject("ff")?.optJSONObject("fcr")
            val usan = fc?.optJSONArray("usan")
            if (usan != null) {
                for (i in 0 until usan.length()) {
                    list.add(AdSdk.valueFrom(usan[i] as Int))
                }
            }
            return list.toList()
        } catch (exp: JSONException) {
            ErrorLogger.logException(exp)
            return emptyList()
        }
    }

    /**
     * @return A JSONObject representing the sdk config values.
     */
    fun getConfigJson(): JSONObject {
        return configJson
    }

    /**
     * @return Returns the scd value (in milliseconds).
     */
    fun getScdMillis(): Long {
        //72*60*60*1000
        return settingsJson.optLong("scd",259200000)
    }

    /**
     * @return A JSONObject representing the settings data.
     */
    fun getSettingsJson(): JSONObject {
        return settingsJson
    }

    fun getFcMinTime(): Long {
        // fc.mt field
        return settingsJson.optJSONObject("ff")?.optJSONObject("fc")?.optLong("mt", 15) ?: (15)
    }

    //abt.e field
    fun isAbtEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("abt")?.optBoolean("e", false) ?: false
    }

    fun isAnaEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("ana")?.optBoolean("e", false) ?: false
    }

    fun isAdvfEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("advf")?.optBoolean("e", false) ?: false
    }
    fun getLoadingFlag(): AtomicBoolean {
        return loadingFlag
    }

    fun isExpbEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("expb")?.optBoolean("e", false) ?: false
    }

    fun isFcEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("fc")?.optBoolean("e", false) ?: false
    }

    fun isWaaEnabled(): Boolean {
        // Unlike the other switches, waa defaults to true when the w section or field is missing.
        return settingsJson.optJSONObject("w")?.optBoolean("waa", true) ?: true
    }

    fun isWdbgEnabled(): Boolean {
        return settingsJson.optJSONObject("w")?.optBoolean("wdbg", false) ?: false
    }

    fun isWmrEnabled(): Boolean {
        return settingsJson.optJSONObject("w")?.optBoolean("wmr", false) ?: false
    }

    @Synchronized
    private fun getSubObjectSafe(jsonObj: JSONObject, jsonKey: String): JSONObject {
        var subObj = JSONObject()
        try {
            if (jsonObj.has(jsonKey)) {
                subObj = jsonObj.getJSONObject(jsonKey)
            }
        } catch (exp: JSONException) {
            ErrorReporter2.exception(exp, "saved_exception", ReportType.SDK_EXCEPTION, "exception", null)
            ErrorLogger.logException(exp)
        }
        return subObj
    }

    fun isLtvEnabled() : Boolean {
        return ltvEnabled
    }

    override fun getBcdMillis(): Long {
        return getBcdThresholdLong()
    }

    fun isApsEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("aps")?.optBoolean("e", false) ?: false
    }

    /**
     * No conversion needed for plain JSON blacklist.
     */
    override fun transformRaw(rawData: String): String = rawData

    fun isApsmEnabled(): Boolean {
        // Read from sdk_config, not from sdk_settings like the other feature switches.
        return configJson.optJSONObject("apsm")?.optBoolean("e", false) ?: false
    }

    override fun onDataDecoded(decodedData: String) {
        // Ignores the decoded text; marks the client active and drops the stored key, the reverse
        // of what clearStoredState writes.
        LocalStorage.getInstance().putBoolean("client_active", true)
        LocalStorage.getInstance().remove("client_last_key")
    }

    fun isApsHtmlEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("aps")?.optJSONObject("html")?.optBoolean("e") ?: false
    }

    override fun loadStoredData(decodedStreamInMemoryData: String?) {
        // In-memory data wins. Otherwise the stored file is read only when its flag is set, and
        // with neither the method returns and leaves all current state unchanged.
        val decodedData = if (!decodedStreamInMemoryData.isNullOrEmpty()) {
            decodedStreamInMemoryData
        } else {
            if (LocalStorage.getInstance().getBoolean("ge_bl_exist", false)) {
                LocalStorage.getInstance().readFile("bl_ge.txt", "ge_bl_exist")
            } else return
        }

        // An empty file or payload also leaves the previous state in place.
        if (decodedData.isEmpty()) {
            return
        }
        try {
            rootJson = JSONObject(decodedData)

            clkDomainsJson = getSubObjectSafe(rootJson, "clkDomains")
            domainsJson = getSubObjectSafe(rootJson, "domains")
            biddersJson = getSubObjectSafe(rootJson, "bidders")
            settingsJson = getSubObjectSafe(rootJson, "sdk_settings")
            configJson = getSubObjectSafe(rootJson, "sdk_config")

            // Priority info is replaced only when a "p" object exists; otherwise the earlier value
            // is kept.
            settingsJson.optJSONObject("p")?.let {
                priorityInfo = FeaturePriorityInfo.fromJSONObject(it)
            }

            excludedNetworks = parseExcludedNetworks(rootJson)
        } catch (e: Exception) {
            rootJson = JSONObject()
            ErrorLogger.logException(e)
        }
    }

    override fun hasData(): Boolean {
        // && binds tighter than ||, so this is true when domains alone is non-empty, or when both
        // root and clkDomains are non-empty.
        return rootJson.length() > 0 && clkDomainsJson.length() > 0 || domainsJson.length() > 0
    }

    fun isFcrEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("fcr")?.optBoolean("e", false) ?: false
    }

    fun isScEnabled(): Boolean {
        return settingsJson.optJSONObject("ff")?.optJSONObject("sc")?.optBoolean("e", false) ?: false
    }

    fun getFcrMinTime(): Long {
        return settingsJson.optJSONObject("ff")?.optJSONObject("fcr")?.optLong("mt", 20) ?: (20)
    }

    fun getScThreshold(): Int {
        return settingsJson.optJSONObject("ff")?.optJSONObject("sc")?.optInt("t", 24) ?: 24
    }

    @Synchronized
    override fun disable() {
        loadingFlag.set(false)
        // Stores the esr threshold, 0.002 unless sdk_settings gives "esr", as "exp_sample".
        LocalStorage.getInstance().putValue("exp_sample", getEsrThreshold())
    }

    override fun getBlockListEndPoint(): AdEndPoint<Any> {
        // The request is created once and then reused, holding the key current at the first call;
        // the cast assumes any endpoint set elsewhere is a BlocklistConfigRequest.
        if (getEndPoint() == null) {
            setEndPoint (
                BlocklistConfigRequest(
                    JsVersionHolder.currentKey(),
                    AdParams(isLazyLoaded = false),
                    Any::class.java,
                    null)
            )
        }
        return getEndPoint() as BlocklistConfigRequest
    }

    override fun clearStoredState() {
        // Besides the base reset, marks the stored file absent, so loadStoredData skips it until
        // the flag is set again.
        super.clearStoredState()
        LocalStorage.getInstance().putBoolean("ge_bl_exist", false)
        LocalStorage.getInstance().putBoolean("client_active", false)
        LocalStorage.getInstance().putString("client_last_key", JsVersionHolder.currentKey())
    }

    override fun isCacheValid(): Boolean {
        val sysTime = System.currentTimeMillis()
        val lastUpdateTime = LocalStorage.getInstance().getLong("bl_last_update", 0L)
        // With no stored update time the default 0 makes the elapsed time the current epoch time,
        // far above the default 3 hours, so the cache is invalid; an update one hour ago counts as
        // valid.
        return sysTime - lastUpdateTime < getBcdThresholdLong()
    }

    fun getAnaMaxNumAds(): Int {
        return settingsJson.optJSONObject("ff")?.optJSONObject("ana")?.optInt("mna", 1000) ?:
        (1000)
    }

    fun getAnaMaxOffset(): Int {
        return settingsJson.optJSONObject("ff")?.optJSONObject("ana")?.optInt("mof", 7) ?:
        (7)
    }

    /**
     * @return A Map representing excluded adNetworks.
     */
    fun getNetworkSettings(): Map<AdSdk, NetworkState> {
        return excludedNetworks
    }

    /**
     * @return An ArityConfig with the AR settings that came from the blocklist.
     */
    fun getArityConfig(): ArityConfig {
        // A missing ff, jsTags or arity passes null to ArityConfig.fromJSONObject.
        val arityJson = settingsJson.optJSONObject("ff")
            ?.optJSONObject("jsTags")
            ?.optJSONObject("arity")

        return ArityConfig.fromJSONObject(arityJson)
    }

    override fun shouldRetry(): Boolean {
        return false
    }

    override fun clearLoadingFlag() {
        // Clears isWrapperLoading, which isLoading reads; loadingFlag is left untouched.
        isWrapperLoading.set(false)
    }

    override fun isDataValid(decodedData: String): Boolean {
        // Only checks that the text parses as a JSON object; no required keys are checked.
        return try {
            JSONObject(decodedData)
            true
        } catch (_: JSONException) {
            false
        }
    }

    override fun getRootJson(): JSONObject {
        return rootJson
    }

    override fun isLoading(): Boolean {
        return isWrapperLoading.get()
    }


    private fun parseExcludedNetworks(jsonObj: JSONObject): Map<AdSdk, NetworkState> {
        val excludedNetworks = mutableMapOf<AdSdk, NetworkState>()
        try {
            // A missing or non-array "adnetwork_exclude" yields an empty map.
            val excludes = jsonObj.optJSONArray("adnetwork_exclude") ?: return emptyMap()
            try {
                val excludeCount = excludes.length()
                for (i in 0 until excludeCount) {
                    val exclude = excludes.optJSONObject(i)
                    // An entry is kept only with a non-negative id, a known AdSdk and a non-NORMAL
                    // state; a missing id becomes -1 and a missing state becomes NORMAL, so such
                    // entries are dropped.
                    val id = exclude.optInt("id", -1)
                    val adSdk = AdSdk.valueFrom(id)
                    val networkState = NetworkState.fromValue(
                        exclude.optInt(
                            "state",
                            NetworkState.NORMAL.getValue()
                        )
                    )
                    if (id >= 0 && adSdk != AdSdk.NONE && networkState != NetworkState.NORMAL) {
                        excludedNetworks[adSdk] = networkState
                    }
                }
            } catch (exception: JSONException) {
                ErrorLogger.logException(exception)
            }
        } catch (exception: Exception) {
            ErrorLogger.logException(exception)
        }
        return excludedNetworks
    }

}
