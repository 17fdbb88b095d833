package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

/**
 * Takes the creative id, tag and data out of one banner network's ad. [setAdReference] gives it the
 * ad; each subclass reads it in [fetchValue] or [loadAdId].
 */
abstract class BaseBannerAdapter<T> {
    open var resolvedValue: String? = null
    open var extractedValue: String = ""
    open val dataType: AdDataType get() = AdDataType.UNKNOWN
    open val creativeType: AdDataKind get() = AdDataKind.NORMAL
    open val data: T? get() = null

    fun setAdReference(adReference: WeakReference<Any?>) {
        fetchValue(adReference)
        @Suppress("UNCHECKED_CAST")
        loadAdId(adReference as WeakReference<T>)
    }

    open fun getAdDataType(): AdDataType = dataType

    open fun fetchValue(adView: WeakReference<Any?>) {}

    open fun loadAdId(adRef: WeakReference<T>) {}

    /** The creative id found. */
    open fun getUnitId(): String? = resolvedValue

    open fun loadTag(adRef: Any?): String? = null

    open fun searchValue(objectToSearchIn: Any?): String = ""

    open fun getAdInstance(): AdInstance? = null

    open fun reload() {}

    open fun onResume() {
        reload()
    }

    open fun clearState() {}

    open fun release() {
        clearState()
    }
}
