package p.haeg.adsdk

import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Asynchronous event broker for subscribing, unsubscribing,
 * and publishing events using coroutines.
 *
 * This class allows subscribing callback lambdas to specific event types,
 * removing them when needed, and publishing event data to all subscribed handlers concurrently.
 * It uses a [CoroutineScope] to launch concurrent event processing,
 * and synchronizes access to subscriber maps using a [ReentrantLock] to ensure thread safety.
 *
 */
class EventBus(private val coroutineScope: CoroutineScope) {

    private val lock = ReentrantLock()
    private val subscribers: ConcurrentHashMap<EventType, MutableSet<(Any?) -> Unit>> = ConcurrentHashMap()
    private val jobsByEvent = ConcurrentHashMap<EventType, MutableList<Job>>()

    /**
     * Unsubscribes a callback from a specific event type.
     *
     * @param event The event type to unsubscribe from.
     * @param callback The lambda or method reference to be removed from subscribers list,
     * as function with exactly one parameter - the data to the event.
     */
    fun <T : Any> unsubscribe(event: EventType, callback: ((T) -> Unit)?) {
        // A null callback is ignored, so releasing data whose callback is already gone is
        // harmless.
        if (callback == null) return
        lock.withLock {
            subscribers[event]?.remove(callback)
        }
    }

    fun clearAll() {
        // Subscribers are cleared before jobs are cancelled, so a cancelled handler cannot be
        // re-triggered by a publish waiting on the lock.
        BackgroundRunner.runSafely {
            lock.withLock {
                clearSubscribers()
                cancelAllJobs()
            }
        }
    }

    /**
     * Subscribes a callback lambda to an event type by wrapping it internally.
     *
     * @param event The event type to listen to.
     * @param callback The event handler, which must accept one argument with the data of the event.
     */
    fun <T : Any> subscribe(event: EventType, callback: (T) -> Unit) {
        lock.withLock {
            // The unchecked cast lets handlers of any type share one set; a handler given data of
            // another type fails at call time and is logged by invokeSafely.
            BackgroundRunner.runSafely { callback as (Any?) -> Unit }?.let {
                // The set is concurrent and deduplicates, so subscribing the same callback twice
                // leaves one entry.
                subscribers.getOrPut(event) { ConcurrentHashMap.newKeySet() }.add(it)
            }
        }
    }

    fun unsubscribeWith(data: EventData<*>?) {
        data?.let {
            unsubscribe(it.getEvent(), it.getCallback())
            // Released after removal, since unsubscribe needs the callback that release may drop.
            it.release()
        }
    }

    fun clearSubscribers(){
        subscribers.values.forEach { it.clear() }
        subscribers.clear()
    }

    fun unsubscribeAll(data: List<EventData<*>>) {
        data.forEach {
            unsubscribe(it.getEvent(), it.getCallback())
            it.release()
        }
    }
    fun subscribeWith(data: EventData<*>?) {
        data?.let {
            // Data whose callback is already null is skipped.
            it.getCallback()?.let { safeMethod -> subscribe(it.getEvent(), safeMethod) }
        }
    }

    fun publish(event: EventType, data: Any?) {
       publishAsync(event, data) {}
    }

    /**
     * Publishes an event asynchronously to all subscribed handlers.
     *
     * Each handler is invoked concurrently using [CoroutineScope.async],
     * and execution is protected using [lock].
     * If there are no subscribers, [callback] is called immediately.
     *
     * @param event The type of event to publish.
     * @param data The data to pass to all subscribers.
     * @param callback Callback called after all handlers have finished processing.
     */
    fun publishAsync(event: EventType, data: Any?, callback: () -> Unit) {
        coroutineScope.launch {
            ensureActive()
            publishSuspend(this, event, data, callback)
        }
    }

    suspend fun publishSuspend(scope: CoroutineScope, event: EventType, data: Any?, callback: () -> Unit) {
        val jobs = LinkedList<Deferred<Unit>>()
        // The lock covers only snapshotting and launching; awaiting happens outside so slow
        // handlers do not block subscribe or unsubscribe.
        lock.withLock {
            val handlers = subscribers[event]
            // With no handlers the callback runs right away, still inside the lock.
            if (handlers.isNullOrEmpty()) {
                scope.ensureActive()
                callback()
                return
            }
            // Iterating a copy keeps handlers added or removed meanwhile out of this publish.
            handlers.toMutableSet().forEach { handler ->
                launchSubscriber(scope, handler, data, jobs)
            }
            trackJobs(event, jobs)
        }

        scope.ensureActive()

        // Empty when every launch failed; the callback still runs once.
        if (jobs.isEmpty()) {
            callback()
            return
        }

        // Handler failures are caught in invokeSafely, so awaitAll only throws on cancellation,
        // which then skips the callback.
        jobs.awaitAll()
        scope.ensureActive()
        callback()
    }

    private fun launchSubscriber(
        scope: CoroutineScope,
        handler: (Any?) -> Unit,
        data: Any?,
        jobs: MutableList<Deferred<Unit>>
    ) {
        try {
            val job = scope.async {
                ensureActive()
                invokeSafely(handler, data)
            }
            jobs.add(job)
        } catch (e: Throwable) {
            // Cancellation is rethrown so structured cancellation still works; other errors are
            // only logged.
            if (e is CancellationException) throw e
            ErrorLogger.logException(e)
        }
    }

    // Records the jobs of an event so they can be awaited or cancelled later.
    private fun trackJobs(type: EventType, jobs: List<Deferred<Unit>>) {
        val jobList = jobsByEvent.getOrPut(type) {
            Collections.synchronizedList(LinkedList())
        }
        jobs.forEach { deferred ->
            jobList.add(deferred.job)
            // Each job removes itself on completion, so the list holds only jobs still running.
            deferred.invokeOnCompletion { jobList.remove(deferred.job) }
        }
    }

    private fun invokeSafely(eventFunc: (Any?) -> Unit, data: Any?) {
        try {
            eventFunc.invoke(data)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            ErrorLogger.logException(e)
        }
    }

    fun awaitEventJobs(events: Array<EventType>, callback: () -> Unit) {
        // With nothing to wait for, the callback runs synchronously on the caller's thread.
        if (events.isEmpty()) {
            callback()
            return
        }
        coroutineScope.launch {
            ensureActive()
            val jobs = LinkedList<Job>()
            // Jobs are copied under the lock; jobs started afterwards are not awaited.
            lock.withLock {
                events.forEach { type ->
                    jobsByEvent[type]?.let { jobs.addAll(it) }
                }
            }
            ensureActive()
            if (jobs.isEmpty()) {
                callback()
                return@launch
            }
            // joinAll waits without rethrowing handler failures, so the callback runs even if jobs
            // were cancelled.
            jobs.joinAll()
            callback()
        }
    }

    fun clearEventSubscribers(event: EventType) {
        lock.withLock {
            // The set is emptied but kept in the map, so later subscribes reuse it.
            subscribers[event]?.clear()
        }
    }

    fun cancelAllJobs() {
        // Only cancels tracked jobs; jobs already awaited by publishSuspend then complete as
        // cancelled.
        jobsByEvent.forEach { (_, jobs) ->
            synchronized(jobs) { jobs.toList() }.forEach(Job::cancel)
            jobs.clear()
        }
        jobsByEvent.clear()
    }

    /**
     * Subscribes to a list of event-callback pairs.
     *
     * @param data List of [EventData] items containing event type and callback.
     */
    fun subscribeAll(data: List<EventData<*>>) {
        data.forEach {
            it.getCallback()?.let { safeMethod -> subscribe(it.getEvent(), safeMethod) }
        }
    }

}
