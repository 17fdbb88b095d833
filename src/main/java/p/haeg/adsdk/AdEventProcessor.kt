package p.haeg.adsdk

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A per-ad processor on the ad's event bus: [create] fills its subscriptions in [eventsData], which
 * the owner subscribes; [performAction] runs its action until it has finished.
 */
abstract class AdEventProcessor {
    val eventsData: MutableList<EventData<*>> = mutableListOf()
    val finished = AtomicBoolean(false)
    private var onDone: (() -> Unit)? = null

    abstract fun fillEventsData()

    /** The processor to register, with its subscriptions filled; null when it does not apply to the ad. */
    open fun create(onDoneCallback: () -> Unit): AdEventProcessor? {
        onDone = onDoneCallback
        fillEventsData()
        return this
    }

    open fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {}

    fun performAction(data: Any? = null) {
        if (!finished.get()) prepareAction<Any?>(data, null)
    }

    /** Ends the processor once; its done callback runs then. */
    fun finish() {
        if (finished.compareAndSet(false, true)) {
            onDone?.invoke()
        }
    }

    /** The block's value, or null when it throws. */
    fun <T> background(block: () -> T): T? = BackgroundRunner.runSafely(block)

    open fun stop() {}

    open fun releaseResources() {}
}
