package p.haeg.adsdk

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A search for an ad's creative WebView: the result goes to the handler when there is one, else the
 * WebView goes to the ad's state.
 */
class AdLoadRequest(
    private val scope: CoroutineScope?,
    private val cacheType: AdCacheType,
    private val ad: Any?,
    private val md: Int,
    private val adState: Any?,
    private val owner: Class<*>,
    val key: String,
    private val params: Any?,
    private val handler: ((WebView?) -> Unit)?
) {
    fun run() {
        val webView = AdReflectionHelper.findCachedByType(cacheType, WebView::class.java, ad, md)
        AdLogger.log("${owner.simpleName} $key: WebView ${if (webView == null) "not found" else "found"}")
        if (handler != null) {
            MainThreadRunner.runOnMainThread { handler.invoke(webView) }
        } else {
            (adState as? WebViewFlow)?.handle(webView)
        }
    }
}

/** Runs an adapter's WebView searches one after another. */
class AdEventQueue {
    private val busy = AtomicBoolean(false)
    private val pending = ArrayDeque<AdLoadRequest>()

    fun enqueue(request: AdLoadRequest) {
        synchronized(pending) { pending.addLast(request) }
        drain()
    }

    private fun drain() {
        if (!busy.compareAndSet(false, true)) return
        BackgroundRunner.run {
            while (true) {
                val next = synchronized(pending) { pending.removeFirstOrNull() } ?: break
                BackgroundRunner.runSafely { next.run() }
            }
            busy.set(false)
            if (synchronized(pending) { pending.isNotEmpty() }) drain()
        }
    }
}
