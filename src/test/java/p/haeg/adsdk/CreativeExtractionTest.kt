/*
 * Checks how creative ids, tags and native ad content are pulled out of ad objects under a remote
 * config loaded as stored blocklist data. setUp resets the SDK and loads an sdk_config whose
 * admob_banner and unity_banner entries give MraidAdData and UnityBannerAdapter their field, key
 * and regex rules. Small nested classes model the ad objects and their field chains. The other
 * tests feed Bigo and Pangle native ads, a native bid JSON with its own AdDataConfig, and tags for
 * AdRedirectResolver.
 */
package p.haeg.adsdk

import android.util.Base64
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.api.NativeAd
import sg.bigo.ads.api.VideoController
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Creative ids and content taken out of ads, as the remote config says where they are. */
@RunWith(RobolectricTestRunner::class)
class CreativeExtractionTest {
    @Before
    fun setUp() {
        resetSdk()
        // The admob_banner json rule reads key ad and then cid from the payload, and its string
        // rule matches crid= plus letters or digits. For unity_banner, the id rule matches
        // creativeId= and the tag rule matches a leading <script>.
        AdSdkRegistry.blockList.loadStoredData(
            """{"sdk_config": {
                 "admob_banner": {"json": {"me": "payload", "keys": ["ad"], "value": "cid", "md": 1},
                                  "string": {"key": "crid=", "reg": "crid=[a-z0-9]+", "md": 1}},
                 "unity_banner": {"network": {"md": 1}, "id": {"key": "creativeId=", "reg": "creativeId=[A-Za-z0-9]+", "md": 2},
                                  "tag": {"key": "<script>", "reg": "^<script>", "md": 2}}}}"""
        )
    }

    /**
     * payload holds the JSON read by the json rule; text holds the free text searched by the
     * string rule.
     */
    private class Creative(val payload: String, val text: String)
    private class Holder(val creative: Creative)

    @Test
    fun mraidCreativeIdComesFromRedirectJsonOrText() {
        val ad = Holder(Creative("""{"ad": {"cid": "c-77"}}""", "x crid=abc9 y"))
        /**
         * Given ScarRedirectData, the redirect URL becomes resolvedValue; with null, the value
         * comes from the payload's ad.cid, "c-77".
         */
        val fromRedirect = MraidAdData(AdSdk.ADMOB, AdFormat.BANNER, AdCacheType.UNCACHEABLE, ScarRedirectData("https://r.example/1"))
        fromRedirect.fetchValue(WeakReference(ad))
        assertEquals("https://r.example/1", fromRedirect.resolvedValue)

        val fromJson = MraidAdData(AdSdk.ADMOB, AdFormat.BANNER, AdCacheType.UNCACHEABLE, null)
        fromJson.fetchValue(WeakReference(ad))
        assertEquals("c-77", fromJson.resolvedValue)
        /**
         * In "x crid=abc9 y" the regex matches crid=abc9 and the crid= key is removed, leaving
         * abc9.
         */
        assertEquals("abc9", fromJson.searchValue(ad))
    }

    private class UnityBanner(val inner: Any)
    private class UnityWebData(val url: String, val tag: String)

    @Test
    fun unityBannerIdAndTag() {
        val adapter = UnityBannerAdapter(null, AdSdk.UNITY)
        adapter.onResume()
        /**
         * creativeId=Abc12 matches [A-Za-z0-9]+ and stops at &, so the id is Abc12; the tag loses
         * its leading <script>, leaving tag().
         */
        val banner = UnityBanner(UnityWebData("https://u.example/?creativeId=Abc12&x=1", "<script>tag()"))
        adapter.loadAdId(WeakReference(banner))

        assertEquals("Abc12", adapter.getUnitId())
        assertEquals("tag()", adapter.loadTag(banner))
        assertEquals(AdDataType.MRAID, adapter.getAdDataType())
    }

    @Test
    fun bigoNativeAdToJson() {
        val ad = NativeAd("T", "D", "Go", "Adv", "W", true, NativeAd.CreativeType.VIDEO, VideoController())
        // The expected JSON holds title T, action Go, the creative type's name and whether a
        // VideoController is present; anything that is not a Bigo NativeAd yields null.
        val json = BigoNativeAdMapper().toJsonObject(ad)!!

        assertEquals("T", json.getString("title"))
        assertEquals("Go", json.getString("action"))
        assertEquals("VIDEO", json.getString("type"))
        assertEquals(true, json.getBoolean("has_video_controller"))
        assertNull(BigoNativeAdMapper().toJsonObject("not bigo"))
    }

    @Test
    fun pangleNativeAdIsSetUpAndReported() {
        val ah = RecordingAhListener()
        val adapter = PangleNativeAdapter(MediationParams(ahListener = ah))
        val video = PAGNativeAd(mapOf("tag_id" to "t-1"), PAGNativeAdData(PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo))
        val params = adapter.onNativeAdLoaded(video)
        // The analysis report arrives asynchronously, so the test waits for the first one.
        awaitUntil { ah.analyzed.isNotEmpty() }

        // partnerID is the ad map's tag_id, t-1, and a video media type gives kind NATIVE_VAST.
        assertEquals("t-1", params.partnerID)
        assertEquals(NativeAdKind.NATIVE_VAST, adapter.getCore().kind)
        assertEquals(AdSdk.PANGLE, ah.analyzed.single().adNetwork)
        // An image ad on the same adapter switches the core's kind back to NATIVE_AD.
        adapter.onNativeAdLoaded(PAGNativeAd(emptyMap(), PAGNativeAdData(PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage)))
        assertEquals(NativeAdKind.NATIVE_AD, adapter.getCore().kind)
    }

    @Test
    fun nativeAdDataIsParsedWithItsVast() {
        // Base64 without line breaks; the parser is expected to decode it back to <VAST/>.
        val vast = Base64.encodeToString("<VAST/>".toByteArray(), Base64.NO_WRAP)
        val data = """{"seatbid": {"bid": [{"id": "<div>ad</div>",
            "ext": [{"t": "owner", "v": "Brand"}, {"t": "head", "v": "Buy now"},
                    {"t": "img", "v": {"sizes": {"url": "https://i.example/a.png"}, "video": {"vast": "$vast"}}}],
            "link": {"url": "https://land.example"}}]}}"""
        val config = AdDataConfig(JSONObject("""{"native_data": {
            "primary": {"reg": "seatbid", "key": "bid", "ml": 0, "raw": "ext"},
            "cid": {"key": "url", "reg": "link", "raw": "img:sizes"},
            "video": {"key": "vast", "reg": "head", "raw": "t:v"}}}"""))
        // Expected results traced through this data: the bid's id becomes js, head's value becomes
        // the description, img's sizes url becomes the image, link's url becomes the landing page,
        // and the decoded vast becomes the VAST id with type VAST.
        val parsed = object : NativeAdParser {}.parseNativeAd(data, config)

        assertEquals(AdDataType.VAST, parsed.type)
        assertEquals("<VAST/>", parsed.vastReflectionId)
        assertEquals("Buy now", parsed.adContent!!.getString("description"))
        assertEquals("https://i.example/a.png", parsed.adContent!!.getString("image"))
        assertEquals("https://land.example", parsed.adContent!!.getString("landing_page"))
        assertEquals("<div>ad</div>", parsed.js)
        // Input that is not JSON gives a result with null adContent instead of throwing.
        assertNull(object : NativeAdParser {}.parseNativeAd("not json", config).adContent)
    }

    @Test
    fun redirectUrlIsTakenFromTheTagOrTheAdsJson() {
        // enrichData answers through a callback, so this helper blocks on a latch for up to 5 s;
        // on timeout result stays null and the !! throws.
        fun enrich(resolver: AdRedirectResolver, tag: String): AdParams {
            var result: AdParams? = null
            val done = CountDownLatch(1)
            resolver.enrichData(AdParams().apply { this.tag = tag }) { result = it; done.countDown() }
            done.await(5, TimeUnit.SECONDS)
            return result!!
        }
        val resolver = AdRedirectResolver(replaceFilePrefix = false)
        // A JSON tag carrying a redirectUrl yields that URL as the TAG entry.
        assertEquals("https://go.example/x", enrich(resolver, """{"redirectUrl" : "https://go.example/x", "a": 1}""").enriched[AdContentType.TAG])

        // With an HTML tag and an ads JSON whose redirectUrl is empty, the click_url is used
        // instead.
        resolver.setAdsJson(JSONObject("""{"ads": [{"redirectUrl": "", "click_url": "https://click.example/c"}]}"""))
        assertEquals("https://click.example/c", enrich(resolver, "<html></html>").enriched[AdContentType.TAG])
    }
}
