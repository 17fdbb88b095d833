package p.haeg.adsdk

/** An event type and the handler a processor subscribes for it. */
class EventData<T>(private val event: EventType, private var callback: ((T) -> Unit)?) {
    fun getEvent(): EventType = event

    fun getCallback(): ((T) -> Unit)? = callback

    fun release() {
        callback = null
    }
}
