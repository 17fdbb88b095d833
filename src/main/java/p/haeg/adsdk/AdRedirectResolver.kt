/*
 * Finds a redirect URL for an ad's tag or HTML content, and enrichWith receives it as the value
 * for that content type. The raw text is searched first for a quoted "redirectUrl" field. If that
 * fails, the first entry of the "ads" array in the JSON given to setAdsJson is used, so that JSON
 * must be set beforehand for the fallback to find anything.
 */
package p.haeg.adsdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

internal class AdRedirectResolver(private val replaceFilePrefix: Boolean = true,
                                  coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : AdBaseHandler(coroutineDispatcher), AdDataHandler {

    private var adsJson: JSONObject? = null

    private val redirectUrlKey = "redirectUrl"

    private var html = ""

    override fun enrichData(
        params: AdParams,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        enrichWith(
            params,
            dataEnricherCallback,
            AdContentType.TAG to {
                // Raw content is logged only when replaceFilePrefix is set; the flag has no other
                // effect in this class.
                if (isReplaceFilePrefix()) {
                    AdLogger.log(params.tag)
                }
                decodeTag(params.tag)
            },
            AdContentType.HTML to {
                if (isReplaceFilePrefix()) {
                    AdLogger.log(params.html)
                }
                decodeTag(params.html)
            }
        )
    }

    fun isReplaceFilePrefix(): Boolean {
        return replaceFilePrefix
    }

    fun setAdsJson(adsJson: JSONObject?) {
        this.adsJson = adsJson
    }

    private fun extractRedirectUrl(tag: String): String {
        // The lazy group stops at the first closing quote, so "redirectUrl" : "abc" yields abc; no
        // match gives an empty string.
        val result = Regex("\"$redirectUrlKey\"\\s*:\\s*\"(.*?)\"").find(tag)
        return result?.groupValues?.get(1) ?: ""
    }

    private fun getRedirectUrl(): String {
        val adsJson = adsJson
        if (adsJson != null) {
            (adsJson.getValueSafe("ads") as JSONArray?)?.let {
                // Only the first ad is examined; when both redirectUrl and click_url are missing,
                // the method falls through to the empty string below.
                it.getJSONObject(0)?.let {
                    //if there is a redirectUrl, use it. If redirectUrl was not returned or empty, take click_url
                    var redirectUrl = it.getValueSafe(redirectUrlKey) as String?
                    if (redirectUrl.isNullOrBlank()) {
                        redirectUrl = it.getValueSafe("click_url") as String?
                    }
                    redirectUrl?.let {
                        return it
                    }
                }
            }
        }
        return ""
    }


    private fun decodeTag(tag: String?): String? {
        // Falls back to the redirect url of the ads json when the tag holds none
        return safeRun {
            html = tag.orEmpty()
            // An empty match, including an explicit empty redirectUrl, also triggers the fallback;
            // if safeRun yields null the original tag is returned unchanged.
            extractRedirectUrl(html).ifEmpty { getRedirectUrl() }
        } ?: tag
    }

}
