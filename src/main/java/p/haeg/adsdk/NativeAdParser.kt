/*
 * Extracts native ad fields from a raw JSON string, using key names supplied by AdDataConfig
 * rather than fixed literals. parseNativeAd walks the primary details down to a main asset object.
 * It then scans that object's extension array for the owner, description, image and a possibly
 * Base64-encoded VAST payload, and finally reads the landing page. The result is typed VAST when
 * non-blank VAST text was found and JSON otherwise. Any exception is logged and yields a
 * ParsedAdData with null content.
 */
package p.haeg.adsdk

import android.util.Base64
import com.appharbr.sdk.engine.adformat.AdDataType
import java.nio.charset.StandardCharsets
import org.json.JSONObject

/**
 * Parses the raw JSON data of a native ad into its elements.
 */
internal interface NativeAdParser {

    fun parseNativeAd(
        data: String,
        cfg: AdDataConfig
    ): ParsedAdData {
        try {
            val parsedJson = JSONObject()

            val primaryDetails = cfg.getPrimaryDetails()

            val decodedJson = JSONObject(data)
            // Each opt lookup returns null on a missing key, so a partial structure leaves later
            // values null instead of throwing, and htmlContent falls back to an empty string.
            val rootJson = decodedJson.optJSONObject(primaryDetails.getReg())
            val assetsArray = rootJson?.optJSONArray(primaryDetails.getKey())
            val mainData = assetsArray?.optJSONObject(primaryDetails.getMl())
            val htmlContent = mainData?.optString("id") ?: ""

            val adBody = cfg.getCidDetails().getKey()
            val adIcon = cfg.getCidDetails().getReg()
            // The raw value is split on a colon, so "img:data" gives adImageKey img and adImageNum
            // data. A value without a colon yields one part, and destructuring then throws
            // IndexOutOfBoundsException, which lands in the catch.
            val (adImageKey, adImageNum) = cfg.getCidDetails().getRawCidRawData()
                ?.split(":") ?: listOf("", "")

            val adOwnerKey = cfg.getVideoDetails().getKey()
            val adHeadline = cfg.getVideoDetails().getReg()
            val (vastKey, vastNum) = cfg.getVideoDetails().getRawCidRawData()
                ?.split(":") ?: listOf("", "")
            var vastBase64: String? = null

            val extensionJSONArray = mainData?.optJSONArray(primaryDetails.getRawCidRawData())
            if (extensionJSONArray != null) {
                for (itemIndex in 0 until extensionJSONArray.length()) {
                    // Non-object entries are skipped. The item type, read from the field named by
                    // vastKey, is compared against the configured keys in order, and the first
                    // match wins.
                    val itemJSONObject = extensionJSONArray.optJSONObject(itemIndex) ?: continue
                    val itemType = itemJSONObject.optString(vastKey)

                    when (itemType) {
                        // getString throws when the value field is missing, which aborts the whole
                        // parse through the catch below.
                        adOwnerKey -> parsedJson.put(
                            adOwnerKey,
                            itemJSONObject.getString(vastNum)
                        )

                        adHeadline -> parsedJson.put(
                            "description",
                            itemJSONObject.getString(vastNum)
                        )

                        adImageKey -> {
                            val dataNode = itemJSONObject.optJSONObject(vastNum)
                            val baseNode = dataNode?.optJSONObject(adImageNum)
                            parsedJson.put(
                                "image",
                                baseNode?.optString(adBody)
                            )
                            val art1 =
                                itemJSONObject.optJSONObject(vastNum)
                                    ?.optJSONObject("video")
                                    ?.optString(cfg.getVideoDetails().getKey())
                            val art2 =
                                itemJSONObject.optJSONObject(vastNum)
                                    ?.optJSONObject("video")
                                    ?.optString(cfg.getVideoDetails().getKey())
                            vastBase64 = if (!art1.isNullOrBlank()) {
                                art1
                            } else {
                                art2
                            }
                            // The decoded bytes are read as UTF-8. A later image item replaces any
                            // VAST value set by an earlier one.
                            vastBase64 = try {
                                vastBase64?.let {
                                    String(Base64.decode(it, Base64.DEFAULT), StandardCharsets.UTF_8)
                                }
                            } catch (e: IllegalArgumentException) {
                                vastBase64 // Not a base64 string, keep as is
                            }
                        }

                        else -> {}
                    }
                }
            }

            // The landing page uses the same body key as the image URL. JSONObject.put with a null
            // value removes the key, so a missing landing page or image leaves no entry at all.
            val landingJsonObject = mainData?.optJSONObject(adIcon)?.optString(adBody)
            parsedJson.put(
                "landing_page",
                landingJsonObject
            )

            val kind = AdDataKind.NORMAL

            // Blank or absent VAST text selects JSON, so an ad with no image item stays JSON.
            val adType = if (vastBase64.isNullOrBlank()) {
                AdDataType.JSON
            } else {
                AdDataType.VAST
            }

            return ParsedAdData(
                adContent = parsedJson,
                jsonObjectReflectionId = null,
                vastReflectionId = vastBase64,
                kind = kind,
                type = adType,
                js = htmlContent
            )
        } catch (e: Exception) {

            ErrorLogger.log(e)
            return ParsedAdData(null)
        }
    }
}
