/*
 * Base AdIdentifierProvider whose defaults report unknown format and data type, reject every
 * AdParams, ignore tags, stay enabled, allow retries and offer no fallback.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdDataType

internal abstract class DefaultAdAdapter: AdIdentifierProvider {
    override fun getFormat(): AdFormatType = AdFormatType.UNKNOWN
    override fun getDataType(): AdDataType = AdDataType.UNKNOWN
    override fun onTag(tag: String?) {}
    override fun isValid(adParams: AdParams?): Boolean = false
    override fun isEnabled(): Boolean = true
    override fun getFallback(): AdFallback? = null
    override fun shouldRetry(): Boolean = true
}
