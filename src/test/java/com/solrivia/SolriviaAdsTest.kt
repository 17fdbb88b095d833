/*
 * Tests the ad SDK's banner, rewarded, interstitial and native ads end to end under Robolectric.
 * start installs the SDK against a SolriviaServer whose bid answer comes from the given function,
 * which receives the server's URL and returns a bid JSON or null. Each test then loads an ad and
 * uses waitFor to wait for callbacks or for requests the server recorded. It checks win, billing,
 * impression and click notices and the queued logs. LoadingWebViewShadow makes WebView report each
 * page as loaded, which the display callbacks rely on. tearDown closes the server if one was
 * started and resets the SDK between tests.
 */
package com.solrivia

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import com.solrivia.SolriviaTestSupport.CREDENTIALS
import com.solrivia.SolriviaTestSupport.bid
import com.solrivia.SolriviaTestSupport.html
import com.solrivia.SolriviaTestSupport.nativeAdm
import com.solrivia.SolriviaTestSupport.queuedLogs
import com.solrivia.SolriviaTestSupport.startServer
import com.solrivia.SolriviaTestSupport.waitFor
import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.DefaultResponseCache
import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.mobile.InitParams
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.ResponseData
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.bannerads.BannerLoadFailure
import com.solrivia.mobile.bannerads.BannerLoadResult
import com.solrivia.mobile.bannerads.BannerLoadSuccess
import com.solrivia.mobile.bannerads.BannerSize
import com.solrivia.mobile.bannerads.BannerView
import com.solrivia.mobile.interstitialads.InterstitialAd
import com.solrivia.mobile.interstitialads.InterstitialLoadResult
import com.solrivia.mobile.interstitialads.InterstitialLoadSuccess
import com.solrivia.mobile.nativeads.AndroidVisibilityDetector
import com.solrivia.mobile.nativeads.NativeAd
import com.solrivia.mobile.nativeads.NativeAdData
import com.solrivia.mobile.nativeads.NativeAdFailure
import com.solrivia.mobile.nativeads.NativeAdItem
import com.solrivia.mobile.nativeads.NativeAdResult
import com.solrivia.mobile.nativeads.NativeAdSuccess
import com.solrivia.mobile.rewardedads.RewardedAd
import com.solrivia.stubserver.SolriviaServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The app's ads: loaded from the stand-in exchange, drawn by the SDK's renderer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadingWebViewShadow::class])
class SolriviaAdsTest {

    /**
     * lateinit because each test calls start with its own bid function, and
     * aNativeAdExpiresWithItsCachedResponse never calls it.
     */
    private lateinit var server: SolriviaServer
    /**
     * JUnit builds a new instance for every test, so each test has its own activity that is
     * already set up.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The function's argument is the server URL: the VAST test builds $it/clip.mp4 from it and
     * finds that same URL on the player.
     */
    private fun start(bidJson: (String) -> String?) {
        server = SolriviaTestSupport.startSdk(activity, bidJson)
    }

    @After
    fun tearDown() {
        // Guarded because a test without start leaves server uninitialized, and reading it would
        // throw.
        if (::server.isInitialized) server.close()
        SolriviaTestSupport.resetSdk()
    }

    @Test
    fun aBannerLoadsShowsNotifiesWinAndBillingAndIsClicked() {
        // The bid price is 2.0, and that price comes back both in the load result and in the win
        // query.
        start { bid(2.0, html(it), it) }
        val banner = BannerView(activity)
        activity.setContentView(banner)
        var result: BannerLoadResult? = null
        var displayed = false
        var clicked = false
        banner.onDisplayed = { displayed = true }
        banner.onClicked = { clicked = true }

        // BANNER_320x50 becomes the width of 320 in the bid request's banner object.
        banner.load(BannerSize.BANNER_320x50, LoadParams(placementName = "main")) { result = it }

        waitFor("the banner") { displayed }
        assertEquals(BannerLoadSuccess(ResponseData(2.0)), result)
        val bidRequest = org.json.JSONObject(server.requests("/bid").single().body)
        assertEquals(320, bidRequest.getJSONArray("imp").getJSONObject(0).getJSONObject("banner").getInt("w"))
        // Win and billing notices are sent after display without blocking the test, so it waits
        // until the server has one of each.
        waitFor("win and billing notices") { server.requests("/win").size == 1 && server.requests("/bill").size == 1 }
        assertEquals("p=2.0", server.requests("/win").single().query)
        waitFor("the shown log") { queuedLogs().any { it.contains("\"is_visible\":true") } }

        val creative = banner.getChildAt(0) as WebView
        // The creative's WebViewClient is called as if a link had been tapped. The banner reports
        // the click and opens the landing URL in a new activity.
        shadowOf(creative).webViewClient.shouldOverrideUrlLoading(creative, request("${server.url()}/landing"))
        assertTrue(clicked)
        assertEquals("${server.url()}/landing", shadowOf(activity).nextStartedActivity.dataString)

        // After pause and resume, destroy must also destroy the creative WebView.
        banner.pause()
        banner.resume()
        banner.destroy()
        assertTrue(shadowOf(creative).wasDestroyCalled())
    }

    @Test
    fun aBidUnderThePlacementFloorIsNoFill() {
        start { bid(1.2, html(it), it) } // the floor is 1.0 with a fee of 20 %: 1.25
        var result: BannerLoadResult? = null

        // No size is given here, so the load uses BannerView's default size.
        BannerView(activity).load(loadParams = LoadParams()) { result = it }

        waitFor("the load") { result != null }
        assertEquals(BannerLoadFailure("no fill"), result)
        // A bid below the floor wins nothing, so no win notice is sent.
        assertTrue(server.requests("/win").isEmpty())
    }

    @Test
    fun aVastBannerWithoutAMediaFileFailsToDisplay() {
        // An InLine ad with no Creatives, and so with no media file.
        start { bid(2.0, """<VAST version="2.0"><Ad><InLine></InLine></Ad></VAST>""", it) }
        var failure: String? = null
        val banner = BannerView(activity).apply { onFailed = { failure = it } }

        banner.load(loadParams = LoadParams()) {}

        waitFor("the failure") { failure != null }
        assertEquals("The VAST creative has no media file", failure)
        // The failure is also logged with the code and event type checked here.
        waitFor("the not-shown log") { queuedLogs().any { it.contains("\"code\":72414") && it.contains("\"event_type\":50") } }
    }

    @Test
    fun aRewardedAdShowsFullScreenAndRewardsOnClose() {
        start { bid(3.0, html(it), it) }
        val events = mutableListOf<String>()
        val rewarded = RewardedAd(activity).apply {
            onDisplayed = { events += "displayed" }
            onClosed = { events += "closed" }
            onRewarded = { events += "rewarded" }
        }
        var result: InterstitialLoadResult? = null

        rewarded.load(LoadParams()) { result = it }
        waitFor("the load") { result != null }
        assertEquals(InterstitialLoadSuccess(ResponseData(3.0)), result)
        val imp = org.json.JSONObject(server.requests("/bid").single().body).getJSONArray("imp").getJSONObject(0)
        // A rewarded request is marked in its imp both as rewarded (rwdd) and as interstitial
        // (instl).
        assertEquals(1, imp.getInt("rwdd"))
        assertEquals(1, imp.getInt("instl"))

        rewarded.show()
        waitFor("the display") { "displayed" in events }
        // The close button is the first Button found in the full-screen dialog's views.
        closeButton(ShadowDialog.getLatestDialog()).performClick()
        waitFor("the close") { "rewarded" in events }

        // onClosed runs before onRewarded, and both run after display.
        assertEquals(listOf("displayed", "closed", "rewarded"), events)
        waitFor("the billing notice") { server.requests("/bill").size == 1 }
    }

    @Test
    fun aVastRewardedAdPlaysItsFirstMediaFileAndLogsTheVideoLoad() {
        start {
            // The spaces around the URL inside CDATA are trimmed, and the player gets exactly the
            // server URL followed by /clip.mp4.
            bid(3.0, """<VAST version="2.0"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>""" +
                """<MediaFile type="video/mp4" width="640"><![CDATA[ $it/clip.mp4 ]]></MediaFile></MediaFiles>""" +
                """</Linear></Creative></Creatives></InLine></Ad></VAST>""", it)
        }
        var displayed = false
        val rewarded = RewardedAd(activity).apply { onDisplayed = { displayed = true } }
        var result: InterstitialLoadResult? = null
        rewarded.load(LoadParams()) { result = it }
        waitFor("the load") { result != null }

        rewarded.show()
        val player = find(ShadowDialog.getLatestDialog().window!!.decorView, android.widget.VideoView::class.java)!!
        assertEquals("${server.url()}/clip.mp4", shadowOf(player).videoURIString)
        // Robolectric does not prepare video, so onPrepared is called by hand; by then display has
        // been reported.
        shadowOf(player).onPreparedListener.onPrepared(null)
        assertTrue(displayed)

        // Picks, out of all the event logs sent to the server, those of type video_load.
        fun videoLoads() = server.requests("/sdk/v4/event").filter { it.body.contains("\"type\":\"video_load\"") }
        waitFor("the video load log") { videoLoads().isNotEmpty() }
        val log = org.json.JSONObject(videoLoads().single().body)
        assertEquals("${server.url()}/clip.mp4", log.getString("url"))
        assertEquals(0, log.getInt("status"))
    }

    @Test
    fun showingAnInterstitialThatIsNotLoadedFails() {
        // A null result from the bid function means no ad, and this test never calls load before
        // show.
        start { null }
        var failure: String? = null
        val interstitial = InterstitialAd(activity).apply { onFailed = { failure = it } }

        interstitial.show()

        // The failure arrives during show, so no waitFor is needed.
        assertEquals("The ad is not loaded", failure)
    }

    @Test
    fun aNativeAdLoadsCountsItsImpressionAndClick() {
        start { bid(1.5, nativeAdm(it), it) }
        var result: NativeAdResult<View>? = null
        NativeAd(activity).load(LoadParams()) { result = it }
        waitFor("the load") { result != null }
        val item = (result as NativeAdSuccess<View>).nativeAdItem
        assertEquals("Pizza Palace", item.title)
        assertEquals("Install", item.callToAction)
        var impressions = 0
        var clicks = 0
        item.onAdImpression = { impressions++ }
        item.onAdClicked = { clicks++ }

        val container = FrameLayout(activity)
        val button = Button(activity)
        // A 200 by 100 button inside a 400 by 400 container gives both views a laid-out size on
        // screen before registerView is called.
        container.addView(button, 200, 100)
        activity.setContentView(container, ViewGroup.LayoutParams(400, 400))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame: the layout
        // registerView returns true for a live ad; the expired ad in the last test gets false.
        assertTrue(item.registerView(container, listOf(button)))

        waitFor("the impression") { impressions == 1 }
        assertEquals("p=1.5", server.requests("/imp").single().query)
        button.performClick()
        // The click count rises at once on performClick, while the click tracker request is sent
        // later and has to be waited for.
        assertEquals(1, clicks)
        waitFor("the click tracker") { server.requests("/click").size == 1 }
        assertEquals("p=1.5", server.requests("/click").single().query)
        item.destroy()
    }

    @Test
    fun aNativeBidWhoseAdmIsNotNativeJsonFailsAsInvalid() {
        // An HTML adm where native JSON is expected.
        start { bid(1.5, html(it), it) }
        var result: NativeAdResult<View>? = null

        NativeAd(activity).load(LoadParams()) { result = it }

        waitFor("the load") { result != null }
        assertEquals(NativeAdFailure<View>("Invalid response"), result)
    }

    @Test
    fun aNativeAdExpiresWithItsCachedResponse() {
        // adExpireTimeout is 50, the same span the test sleeps before touching the cache.
        val cache = DefaultResponseCache(adExpireTimeout = 50)
        val item = NativeAdItem(LoadParams(), NativeAdData(title = "Pizza"), AndroidVisibilityDetector.Builder(), cache)
        var expired = false
        item.onAdExpired = { expired = true }

        Thread.sleep(50)
        // The cache is touched with a put only after the timeout has passed. onAdExpired then
        // fires, and registerView on the expired item returns false.
        cache.put(AdFormat.NATIVE, BidResponse())

        waitFor("the expiry") { expired }
        assertFalse(item.registerView(View(activity), listOf(View(activity))))
    }

    /**
     * A minimal main-frame GET request with a user gesture, carrying only the URL that
     * shouldOverrideUrlLoading needs.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun closeButton(dialog: Dialog): Button = find(dialog.window!!.decorView, Button::class.java)!!

    /**
     * Depth-first: the view itself is checked first, then its children in order, returning the
     * first match or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
