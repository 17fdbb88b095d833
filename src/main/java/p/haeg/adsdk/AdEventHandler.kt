package p.haeg.adsdk

import java.util.concurrent.atomic.AtomicBoolean

/**
 * An adapter's side of the results: while the publisher's own load callback runs, analysed results
 * are held, and released when it has finished; reports go to the dispatcher.
 */
class AdEventHandler(private val dispatcher: AdEventDispatcher) {
    private val shown = AtomicBoolean(false)

    fun setLoading(loading: Boolean) {
        dispatcher.setDeferred(loading)
    }

    fun onLoadFinished() {
        dispatcher.flushPending()
    }

    fun onShown() {
        shown.set(true)
    }

    fun isShown(): Boolean = shown.get()

    /** A payload with a reason is a not-verified result; one without is an analysed ad. */
    fun report(payload: AdEventPayload) {
        if (payload.getReason() != null) {
            dispatcher.dispatchNotVerified(payload)
        } else {
            dispatcher.dispatchLoaded(payload)
        }
    }
}
