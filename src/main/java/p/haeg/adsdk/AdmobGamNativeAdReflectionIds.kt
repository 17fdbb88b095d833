/*
 * Bundles a required JSON cache type with two optional object-level cache types.
 */
package p.haeg.adsdk

internal data class AdmobGamNativeAdReflectionIds @JvmOverloads constructor(
    val jsonReflectionId: AdCacheType,
    val objectReflectionId: AdCacheType? = null,
    val customObjectReflectionId: AdCacheType? = null
)
