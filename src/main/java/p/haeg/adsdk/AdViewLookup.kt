package p.haeg.adsdk

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/** The view itself when it is a WebView, else the first WebView among its descendants. */
fun Any?.asWebView(): WebView? = when (this) {
    is WebView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).asWebView() }
    else -> null
}

/** Finds a Nimbus ad view in a view tree. */
object ViewFinder {
    private const val NIMBUS_AD_VIEW = "com.adsbynimbus.render.NimbusAdView"

    fun find(view: View?): Any? = when {
        view == null -> null
        isNimbusAdView(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    private fun isNimbusAdView(view: View): Boolean {
        var clazz: Class<*>? = view.javaClass
        while (clazz != null) {
            if (clazz.name == NIMBUS_AD_VIEW) return true
            clazz = clazz.superclass
        }
        return false
    }
}

/** Finds the object to read an ad's ids from. */
object ViewResolver {
    /** The first WebView within the depth, else the ad object itself. */
    @JvmStatic
    fun resolve(ad: Any?, md: Int): Any? = AdReflectionHelper.findByType(WebView::class.java, ad, md) ?: ad
}
