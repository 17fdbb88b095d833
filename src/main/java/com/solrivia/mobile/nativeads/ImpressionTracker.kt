/*
 * Counts unbroken visibility reported by a detector. After enough of it, the tracker queues its
 * impression URL once, then reports success and detaches from the detector.
 */
package com.solrivia.mobile.nativeads

private const val VISIBILITY_MONITOR_INTERVAL = 250L
private const val IMPRESSION_TIME = 1000L

class ImpressionTracker(
    private val url: String,
    private val visibilityDetector: VisibilityDetector<*>,
    private val insistentUrlDelivery: InsistentUrlDelivery,
    private val onImpressionTrackerFired: () -> Unit
) {

    private var elapsedTime: Long = 0
    private var fired = false

    init {
        visibilityDetector.onVisibilityChanged = { visible -> onVisibilityChanged(visible) }
    }

    private fun fire() {
        if (fired) return
        insistentUrlDelivery.deliver(
            UrlItem(
                url = url,
                onDelivered = {
                    onImpressionTrackerFired()
                    visibilityDetector.onVisibilityChanged = null
                }
            )
        )
        // Marked fired right after queuing, so later visibility reports do not queue the URL again
        // even before delivery completes.
        fired = true
    }

    /**
     * Each visible report adds 250 ms and any hidden report resets the count to zero. So four
     * consecutive visible reports reach 1000 ms and fire.
     */
    internal fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            elapsedTime += VISIBILITY_MONITOR_INTERVAL
        } else {
            elapsedTime = 0
        }
        if (elapsedTime >= IMPRESSION_TIME) {
            fire()
        }
    }
}
