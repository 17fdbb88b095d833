/*
 * Robolectric tests that feed an ad with a nested WebView to a network adapter. They check that
 * the script given to startSdk, with #{cfg} replaced by a JSON object, is evaluated in that
 * WebView, or that the ad is reported as analyzed on display. Each test starts a host, builds the
 * ad, drives the adapter's callbacks, then polls with awaitUntil until the shadow WebView has
 * evaluated JavaScript or the recording listener has a result. tearDown closes the host that the
 * test assigned.
 */
package p.haeg.adsdk

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import com.adsbynimbus.render.NimbusAdView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.stubs.ConfigHostStub

/** The creative WebView of an ad is found, and the wrapper script runs in it. */
@RunWith(RobolectricTestRunner::class)
class WebViewFindingTest {
    private val ah = RecordingAhListener()
    /**
     * Every test must assign this before anything can throw: tearDown reads it, and reading an
     * unassigned lateinit property throws.
     */
    private lateinit var host: ConfigHostStub
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        host.close()
    }

    /**
     * Each call builds a fresh dispatcher and an AdInfo with unit id "unit-1". The shared
     * recording listener ah is passed in, so results can be read back.
     */
    private fun params(sdk: AdSdk, format: AdFormat, ad: Any) =
        AdNetworkParams(AdEventDispatcher(), AdInfo(sdk, ad, format, "unit-1"), ad, EventBus(AppGlobals.scope()), ah, null)

    /**
     * Gives the last script Robolectric recorded from evaluateJavascript, or null if none has run
     * yet.
     */
    private fun evaluated(webView: WebView): String? = shadowOf(webView).lastEvaluatedJavascript

    @Test
    fun nimbusBannerWebViewGetsTheWrapper() {
        host = startSdk(ACTIVE_BLOCKLIST, "nimbus(#{cfg});")
        val webView = WebView(context)
        // Nests the WebView as container, then NimbusAdView, then WebView, so it must be found
        // below the top view.
        val container = FrameLayout(context).apply { addView(NimbusAdView(context).apply { addView(webView) }) }
        NimbusBannerAdapter(params(AdSdk.NIMBUS, AdFormat.BANNER, container)).onAdLoaded(container)
        awaitUntil { evaluated(webView) != null }

        assertTrue(evaluated(webView)!!.startsWith("nimbus({"))
        // The injected config must carry adFormat 1 for this banner ad.
        assertTrue(evaluated(webView)!!.contains("\"adFormat\":1"))
    }

    private class MyTargetAd(val holder: Any)
    private class Holder(val webView: WebView)

    @Test
    fun myTargetInterstitialWebViewIsPolledForOnceShown() {
        /**
         * Adds a poller to the mytarget_interstitial config. The test then expects both the script
         * and a single WILL_ANALYZE_ON_DISPLAY result after the show.
         */
        host = startSdk("""{"domains": {"a": 1}, "sdk_config": {"mytarget_interstitial": {"wv": {"md": 2}, "poller": {"initial_delay": 10, "timeout": 2000}}}}""", "mt(#{cfg});")
        MyTargetInterstitialAdapter.initCachedAd()
        val webView = WebView(context)
        /**
         * The ad reaches its WebView only through plain fields (holder, then webView).
         */
        val params = params(AdSdk.MYTARGET, AdFormat.INTERSTITIAL, MyTargetAd(Holder(webView)))
        params.metaDataExtractor = MyTargetMetaDataExtractor()
        val adapter = MyTargetInterstitialAdapter(params)
        adapter.onAdLoaded(params.getAd())
        /**
         * A Robolectric activity that has run through its setup lifecycle is passed as the screen
         * the ad shows on.
         */
        adapter.onShow(Robolectric.buildActivity(Activity::class.java).setup().get())
        awaitUntil { evaluated(webView) != null && ah.analyzed.isNotEmpty() }

        assertTrue(evaluated(webView)!!.startsWith("mt({"))
        /**
         * single() also fails if more than one result was reported.
         */
        assertEquals(AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY, ah.analyzed.single().result)
    }

    private class AdMobAd(val renderer: Any?)

    @Test
    fun adMobRewardedWebViewIsFoundOnLoad() {
        host = startSdk(ACTIVE_BLOCKLIST, "am(#{cfg});")
        val webView = WebView(context)
        val ad = AdMobAd(Holder(webView))
        val adapter = AdMobRewardedAdapter(params(AdSdk.ADMOB, AdFormat.REWARDED, ad))
        /**
         * loadAd runs before onAdLoaded and gets the adapter's own AdInfo.
         */
        adapter.loadAd(ad, adapter.getAdInfo())
        adapter.onAdLoaded(ad)
        awaitUntil { evaluated(webView) != null }

        assertTrue(evaluated(webView)!!.startsWith("am({"))
    }

    @Test
    fun adMobRewardedAdWithoutWebViewIsLeftToDisplay() {
        host = startSdk(ACTIVE_BLOCKLIST)
        // With a null renderer there is no WebView to find, so the test expects analysis to be
        // left for display.
        val ad = AdMobAd(null)
        val adapter = AdMobRewardedAdapter(params(AdSdk.ADMOB, AdFormat.REWARDED, ad))
        adapter.loadAd(ad, adapter.getAdInfo())
        adapter.onAdLoaded(ad)
        awaitUntil { ah.analyzed.isNotEmpty() }

        assertEquals(AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY, ah.analyzed.single().result)
    }
}
