package p.haeg.adsdk

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs SDK work off the caller's thread, and guards blocks whose failure must not reach the app. */
object BackgroundRunner {
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "adsentry-bg").apply { isDaemon = true }
    }

    /** The block's value, or null after logging when it throws. */
    fun <T> runSafely(block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        ErrorLogger.logException(e)
        null
    }

    fun run(block: () -> Unit) {
        executor.execute { runSafely(block) }
    }

    /** The class name in a list when that class is in the app, else an empty list. */
    @JvmStatic
    fun loadClassByName(className: String): List<String> =
        if (ClassAvailability.isClassAvailable(className)) listOf(className) else emptyList()
}
