/*
 * Wraps a JSON config object as a BaseAdConfig labelled "native".
 */
package p.haeg.adsdk

import org.json.JSONObject

class NativeAdResponse(obj: JSONObject) : BaseAdConfig(obj, "native")
