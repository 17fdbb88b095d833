/*
 * Resolves the value of an MRAID HTML creative for a mediated ad, using a network config loaded at
 * construction and again on reload. fetchValue fills resolvedValue once, preferring a non-blank
 * SCAR redirect URL and otherwise a JSON field extracted from the ad view. searchValue keeps its
 * own cache in extractedValue, taken from the config's extracted text by a regex whose first match
 * is split on '='. release clears the redirect data and resolvedValue but leaves extractedValue.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern

internal class MraidAdData(
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val objectRefId: AdCacheType,
    private var scarRedirectData: ScarRedirectData?
) : BaseBannerAdapter<Any?>() {

    override var resolvedValue: String? = null

    override val dataType: AdDataType
        get() = AdDataType.MRAID
    override val creativeType: AdDataKind
        get() = AdDataKind.HTML

    private var config: AdNetworkConfig? = null

    init {
        loadConfig()
    }

    override fun fetchValue(adView: WeakReference<Any?>) {
        // Nothing happens once a value is resolved, so a found value stays until release.
        if (resolvedValue.isNullOrBlank()) {
            // A non-blank redirect URL wins and skips the JSON lookup.
            scarRedirectData?.redirectUrl()?.takeIf { it.isNotBlank() }?.let {
                resolvedValue = it
                return
            }
            config?.jsonDetails?.run {
                var value: String? = null
                JsonExtractor.extract(
                    objectRefId, adView.get(), me, keys, getActualMd(mediatorSdk, adFormat)
                )?.optString(this?.value)?.takeIf { it.isNotEmpty() }?.let {
                    value = it
                }
                // When extraction yields nothing, this stores null, so the next call tries again.
                resolvedValue = value
            }
        }
    }

    private fun parseValue(searchIn: String): String? =
        config?.stringDetails?.reg?.let {
            val regex = Pattern.compile(it)
            repeat(11) {
                if (regex.matcher(searchIn).find()) {
                    val matcher = regex.matcher(searchIn)
                    if (matcher.find()) {
                        // Example: a match of "id=abc" splits into ["id", "abc"], and index 1
                        // gives "abc".
                        val searchInSplit = matcher.group(0)?.split("=")
                        return searchInSplit?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(1)
                    }
                }
            }
            null
        }

    override val data: Nothing?
        get() = null
    override var extractedValue: String = ""

    override fun release() {
        scarRedirectData?.clear()
        scarRedirectData = null
        resolvedValue = null
    }

    private fun loadConfig() {
        // The config is always requested under AdSdk.ADMOB, whatever mediatorSdk is. A null result
        // or one of another type makes the cast throw.
        config = AdSdkManager.getInstance().getAdNetworkConfig(AdSdk.ADMOB, adFormat) as AdNetworkConfig
    }

    override fun searchValue(objectToSearchIn: Any?): String {
        // A blank cache means no value has been found yet. A failed parse is stored as "", so it
        // is retried on the next call.
        return if (extractedValue.isNotBlank()) {
            extractedValue
        } else {
            config?.extractValue(objectToSearchIn, mediatorSdk, adFormat)?.let {
                extractedValue = parseValue(it) ?: ""
            }
            extractedValue
        }
    }

    override fun reload() {
        loadConfig()
    }
}
