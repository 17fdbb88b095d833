package p.haeg.adsdk

import android.webkit.WebView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Asks for a WebView again and again, waiting longer each time, until it is found or the time runs
 * out.
 */
class AdPoller {
    fun poll(pollerConfig: PollerConfig, webViewAdapter: () -> WebView?, onFound: (WebView) -> Unit) {
        pollerConfig.scope.launch {
            var wait = pollerConfig.initialDelayMS
            var waited = 0L
            while (waited <= pollerConfig.timeoutMS) {
                delay(wait)
                waited += wait
                val webView = BackgroundRunner.runSafely(webViewAdapter)
                if (webView != null) {
                    onFound(webView)
                    return@launch
                }
                wait = (wait * pollerConfig.delayMultiplier).toLong().coerceAtLeast(1L)
            }
            AdLogger.log("${pollerConfig.wrapperName}: no WebView within ${pollerConfig.timeoutMS} ms")
        }
    }

    companion object {
        val instance = AdPoller()
    }
}
