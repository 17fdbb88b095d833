/*
 * Wraps one native ad's data and manages its lifecycle: expiry from the response cache, view
 * registration that starts impression tracking and click handling, and delivery of click tracker
 * URLs. Impressions can only be counted after registerView succeeds. Subclasses supply how click
 * listeners attach to platform views and how clicks are handled.
 */
package com.solrivia.mobile.nativeads

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.ResponseCache
import com.solrivia.mobile.LoadParams

abstract class BaseNativeAdItem<V : Any>(
    private val loadParams: LoadParams,
    internal val nativeAdData: NativeAdData?,
    private val visibilityDetectorBuilder: VisibilityDetector.Builder<V>,
    private val responseCache: ResponseCache,
) {

    var onAdImpression: (() -> Unit)? = null
    var onAdClicked: (() -> Unit)? = null
    var onAdExpired: (() -> Unit)? = null

    private var visibilityDetector: VisibilityDetector<V>? = null
    private var expired = false
    private val insistentUrlDelivery: InsistentUrlDelivery = InsistentUrlDelivery()

    init {
        // The subscription is made at construction, so expiry of cached NATIVE responses marks
        // this item expired even before any view is registered.
        responseCache.subscribeOnExpiration(listOf(AdFormat.NATIVE), ::onExpired)
    }

    val title: String?
        get() = nativeAdData?.title

    val description: String?
        get() = nativeAdData?.description

    val iconUrl: String?
        get() = nativeAdData?.iconUrl

    val imageUrl: String?
        get() = nativeAdData?.imageUrl

    val callToAction: String?
        get() = nativeAdData?.callToAction

    val sponsoredBy: String?
        get() = nativeAdData?.sponsoredBy

    /**
     * The callback is cleared after it runs, so a repeated expiry does not call it again unless it
     * is reassigned. The expired flag then makes later registerView calls return false.
     */
    private fun onExpired(adFormat: AdFormat?) {
        onAdExpired?.invoke()
        onAdExpired = null
        expired = true
        destroy()
    }

    fun destroy() {
        visibilityDetector?.destroy()
        visibilityDetector = null
    }

    fun registerView(container: V, clickableViews: List<V>): Boolean {
        // The cached NATIVE response is removed on every call, including calls that then return
        // false.
        responseCache.remove(listOf(AdFormat.NATIVE))

        if (clickableViews.isEmpty() || expired) {
            return false
        }

        val detector = visibilityDetectorBuilder.build(container)
        this.visibilityDetector = detector

        // Builds one tracker per impression URL, all bound to the detector just created.
        // onAdImpression is read only when a tracker fires, so assigning it after registration
        // still takes effect.
        nativeAdData?.impTrackers?.map { impTrackerUrl ->
            ImpressionTracker(
                impTrackerUrl,
                detector,
                insistentUrlDelivery,
                onImpressionTrackerFired = { onAdImpression?.invoke() }
            )
        }

        setClickListener(container)

        for (view in clickableViews) {
            setClickListener(view)
        }

        return true
    }

    internal abstract fun setClickListener(view: V)

    internal abstract fun handleClick(view: V)

    /**
     * Calls the click callback first, then hands each click tracker URL to the shared delivery
     * helper.
     */
    internal fun fireClickTrackers() {
        onAdClicked?.invoke()
        nativeAdData?.clickTrackers?.forEach { url ->
            insistentUrlDelivery.deliver(UrlItem(url = url))
        }
    }

    /**
     * Two items are equal when they are the same concrete class and all six text fields match;
     * trackers and load params are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseNativeAdItem<*>

        if (title != other.title) return false
        if (description != other.description) return false
        if (iconUrl != other.iconUrl) return false
        if (imageUrl != other.imageUrl) return false
        if (callToAction != other.callToAction) return false
        if (sponsoredBy != other.sponsoredBy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (callToAction?.hashCode() ?: 0)
        result = 31 * result + (sponsoredBy?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return nativeAdData.toString()
    }
}
