/*
 * Serves as a default AdInstance base in which lifecycle callbacks do nothing and lookups return
 * null or UNKNOWN. The instance reports itself as valid and ready, but it rejects every params
 * check.
 */
package p.haeg.adsdk

import android.app.Activity
import android.view.ViewGroup

import com.appharbr.sdk.engine.adformat.AdDataType

internal abstract class EmptyAdInstance : AdInstance {
    override fun onActivityResumed(activity: Activity?) {}
    override fun onTagChanged(tag: String?) {}
    override fun isValid() = true
    override fun getFormat() = AdFormatType.UNKNOWN
    override fun checkParams(params: Params?): Boolean = false
    override fun getName(): String? = null
    override fun getDataType(): AdDataType = AdDataType.UNKNOWN
    override fun getContainer(): ViewGroup? = null
    override fun getId(): String? = null
    override fun release() {}
    override fun getPlacement(): String? = null
    override fun getFallback(): AdFallback? = null
    override fun isReady(): Boolean = true
}
