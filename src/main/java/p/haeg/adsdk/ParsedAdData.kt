package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdDataType
import org.json.JSONObject

/** The elements parsed out of a native ad's data. */
class ParsedAdData(
    val adContent: JSONObject?,
    val jsonObjectReflectionId: Any? = null,
    val vastReflectionId: String? = null,
    val kind: AdDataKind = AdDataKind.NORMAL,
    val type: AdDataType = AdDataType.UNKNOWN,
    val js: String? = null
)
