package p.haeg.adsdk

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/** Watches whether an ad's WebView is shown on screen while its activity runs. */
class ViewabilityTracker(webView: WebView?, private val adKey: String, private val sdk: AdSdk, adView: Any?) {
    private val webView = WeakReference(webView)
    private var activity = WeakReference<Activity>(null)

    fun startTracking(activity: Activity) {
        this.activity = WeakReference(activity)
        AdLogger.log("Viewability of $adKey (${sdk.getName()}): shown=${webView.get()?.isShown}")
    }

    fun stopTracking() {
        activity.clear()
    }
}
