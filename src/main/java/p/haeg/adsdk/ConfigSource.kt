package p.haeg.adsdk

import org.json.JSONObject

/** A loaded remote config: its whole JSON and how long it stays fresh. */
interface ConfigSource {
    fun getRootJson(): JSONObject

    fun getBcdMillis(): Long
}
