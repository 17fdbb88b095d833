package p.haeg.adsdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The SDK-wide coroutine scope, off the main thread. */
object AppGlobals {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun scope(): CoroutineScope = scope
}
