/*
 * Exercises EventBus on a supervised Default-dispatcher scope, so handlers run on background
 * threads and the tests synchronise through latches and thread-safe lists. Subscriptions are keyed
 * by event type and payload type, and publishAsync calls its completion callback only after every
 * matching handler has run. awaitEventJobs waits for handlers already running, and clearAll
 * removes all subscribers.
 */
package p.haeg.adsdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The in-process event bus: every handler runs, then the completion callback. */
@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    private val bus = EventBus(CoroutineScope(SupervisorJob() + Dispatchers.Default))

    @Test
    fun publishRunsEveryHandlerBeforeTheCallback() {
        val seen = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(1)
        // This handler sleeps, so a callback that did not wait for it would be recorded before
        // a:x.
        bus.subscribe<String>(EventType.ON_AD_CLICKED) { Thread.sleep(50); seen.add("a:$it") }
        bus.subscribe<String>(EventType.ON_AD_CLICKED) { seen.add("b:$it") }
        bus.subscribe<String>(EventType.ON_AD_BLOCKED) { seen.add("other") }
        // Same event type but Int payload, so the String must not reach it.
        bus.subscribe<Int>(EventType.ON_AD_CLICKED) { seen.add("wrong type $it") }

        bus.publishAsync(EventType.ON_AD_CLICKED, "x") { seen.add("done"); done.countDown() }

        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The two handlers may finish in either order, so only the set is compared.
        assertEquals(setOf("a:x", "b:x"), seen.dropLast(1).toSet())
        assertEquals("done", seen.last())
    }

    @Test
    fun awaitEventJobsWaitsForRunningHandlers() {
        val order = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(1)
        bus.subscribe<String>(EventType.ON_PARAMS_READY) { Thread.sleep(100); order.add("handler") }
        bus.publish(EventType.ON_PARAMS_READY, "p")
        // Gives the handler time to start before awaitEventJobs is called.
        Thread.sleep(30)

        bus.awaitEventJobs(arrayOf(EventType.ON_PARAMS_READY)) { order.add("after"); done.countDown() }

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("handler", "after"), order)
    }

    @Test
    fun clearAllDropsSubscribers() {
        val seen = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(1)
        bus.subscribe<String>(EventType.ON_AD_CLICKED) { seen.add(it) }
        bus.clearAll()

        bus.publishAsync(EventType.ON_AD_CLICKED, "x") { done.countDown() }

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(seen.isEmpty())
    }
}
