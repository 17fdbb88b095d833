package p.haeg.adsdk

import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Takes the creative WebView found for an ad: the wrapper script, with its flags set for the ad's
 * format, is run in it on the main thread.
 */
class WebViewFlow(private val adFormat: AdFormat) {
    private var webView = WeakReference<WebView>(null)

    fun getWebView(): WebView? = webView.get()

    fun handle(wv: WebView?) {
        wv ?: return
        webView = WeakReference(wv)
        val wrapper = AdSdkRegistry.wrapper
        val script = wrapper.applyAdFormatFlags(wrapper.getWrapperScript(), adFormat)
        if (script.isEmpty()) return
        MainThreadRunner.runOnMainThread { wv.evaluateJavascript(script, null) }
    }
}
