/*
 * Each call looks up the cached MRAID WebView inside the given view, using md from the shared
 * myTarget holder as it stands at that moment.
 */
package p.haeg.adsdk

import android.webkit.WebView

class MyTargetWebViewFactory(private val view: Any?) : () -> WebView? {

    override fun invoke(): WebView? {
        return  AdReflectionHelper.findCachedByType(
            AdCacheType.MYTARGET_INTERSTITIAL_MRAID_WV,
            WebView::class.java, view, md = MyTargetInterstitialAdapter.cachedAd?.genericConfigDetails?.md
        )
    }

}
