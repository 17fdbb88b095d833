/*
 * Turns a Bigo native ad into a JSON object holding its text fields, creative type and icon and
 * video flags. It returns null when the Bigo class is missing or the object is not a NativeAd.
 */
package p.haeg.adsdk

import org.json.JSONException
import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

internal class BigoNativeAdMapper : NativeAdMapper {

    @Throws(JSONException::class)
    override fun toJsonObject(ad: Any): JSONObject? {
        return if (ClassAvailability.isClassAvailable("sg.bigo.ads.api.NativeAd") && ad is NativeAd) {
            val json = JSONObject()
            json.put("title", ad.getTitle())
            json.put("description", ad.getDescription())
            json.put("action", ad.getCallToAction())
            // The type key is written only when a creative type exists.
            ad.getCreativeType()?.name?.let {
                json.put("type", it)
            }
            json.put("advertiser", ad.getAdvertiser())
            json.put("warning", ad.getWarning())
            json.put("hasIcon", ad.hasIcon())
            // has_video_controller is added only when a controller exists and is never written as
            // false.
            ad.getVideoController()?.let {
                json.put("has_video_controller", true)
            }
            return json
        } else null
    }

    /**
     * Ignores the ad and returns the extractor's data only if it is already a JSONObject. A null
     * extractor or any other data type gives null.
     */
    override fun extractJsonObject(nativeAd: Any, extractor: DataExtractor<*>?): JSONObject? {
        val data = extractor?.getData()
        return if (data is JSONObject) data else null
    }
}
