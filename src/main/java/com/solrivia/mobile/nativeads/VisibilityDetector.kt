/*
 * Polls a weakly held container on a Dispatchers.Default coroutine and passes each isVisible
 * result to onVisibilityChanged, so the callback runs off the main thread. Assigning the callback
 * starts the loop. The loop stops when the callback is cleared, the container is collected, or
 * destroy cancels the job. Subclasses supply isVisible, and a Builder creates them.
 */
package com.solrivia.mobile.nativeads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class VisibilityDetector<T : Any>(container: T) {

    private var job: Job? = null
    private var scheduled = false

    internal val viewReference = WeakReferenceWrapper(container)

    var onVisibilityChanged: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
            scheduleVisibilityCheck()
        }

    private fun scheduleVisibilityCheck() {

        if (scheduled) {
            return
        }
        // scheduled is never reset, so only the first assignment starts a loop, even an assignment
        // of null. destroy's own assignment and any assignment after destroy start nothing.
        scheduled = true
        job = CoroutineScope(Dispatchers.Default).launch {

            while (isActive && onVisibilityChanged != null && viewReference.get() != null) {

                delay(VISIBILITY_THROTTLE_MILLIS)
                if (viewReference.get() == null) {
                    // The container is gone: report one last time and stop
                    visibilityCheck()
                    break
                }
                visibilityCheck()
            }
        }
    }

    private suspend fun visibilityCheck() {

        // isVisible is called only while a callback is set; the elvis return covers the null case.
        onVisibilityChanged?.invoke(isVisible()) ?: return
    }

    fun destroy() {
        job?.run {
            if (isActive) {
                cancel()
                job = null
            }
        }
        onVisibilityChanged = null
    }

    abstract suspend fun isVisible(): Boolean

    companion object {
        const val NATIVE_AD_VISIBLE_PERIOD_MILLIS = 1000
        const val MIN_PERCENTAGE_VIEWED = 50
        /**
         * 1000 / 4L gives 250 as a Long, the delay in milliseconds before each check.
         */
        const val VISIBILITY_THROTTLE_MILLIS = NATIVE_AD_VISIBLE_PERIOD_MILLIS / 4L
    }

    abstract class Builder<T : Any> {

        abstract fun build(container: T): VisibilityDetector<T>
    }
}
