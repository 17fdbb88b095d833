package p.haeg.adsdk

import android.os.Handler
import android.os.Looper

/** Posts work to the app's main thread, where publisher callbacks run. */
object MainThreadRunner {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        handler.post(runnable)
    }

    @JvmStatic
    fun runOnMainThreadDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }
}
