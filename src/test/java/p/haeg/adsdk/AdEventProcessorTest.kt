/*
 * Tests the processors an AdProvider registers on a shared EventBus when it starts. setUp resets
 * SDK state, loads stored settings that turn on the expand flow, and clears the recorded reports
 * and commands. The expand tests publish params, click and expandable-banner data, then wait for
 * EventReporter to record an MRAID expand report with URL, click state and HTML. A blocked expand
 * that arrives before params is held and reported once params are ready. The last test
 * force-closes a rewarded ad's activity before any player data came, and expects a DEBUG command
 * carrying the activity's view tree.
 */
package p.haeg.adsdk

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicBoolean

/** The per-ad processors that the ad's provider registers on its event bus. */
@RunWith(RobolectricTestRunner::class)
class AdEventProcessorTest {
    /**
     * The provider's processors and the test publish on this one bus.
     */
    private val bus = EventBus(AppGlobals.scope())

    @Before
    fun setUp() {
        resetSdk()
        // Without this setting, ExpandController.create returns null for banners, as the third
        // test shows with empty sdk_settings.
        AdSdkRegistry.blockList.loadStoredData("""{"sdk_settings": {"ff": {"expb": {"e": true}}}}""")
        // The recorders persist across tests, so they are emptied to keep single() and
        // isNotEmpty() about this test only.
        EventReporter.sent.clear()
        CommandSender.sent.clear()
    }

    private fun provider(format: AdFormat, activities: List<String>, muter: PlayerMuter) =
        AdProvider(AdProviderParams(bus, AppGlobals.scope(), AdSdk.GAM, activities, format, AdSdk.GAM, "unit-1", muter)).apply { start() }

    @Test
    fun expandOfAClickedBannerIsReported() {
        provider(AdFormat.BANNER, emptyList(), SilentPlayerMuter())
        bus.publish(EventType.ON_PARAMS_READY, AdParams(partnerID = "p-1").apply { html = "<div/>" })
        // publish does not wait for handlers, so the sleeps keep the order params, click, expand
        // data; that order gives the report its html and a true user_clicked.
        Thread.sleep(100)
        bus.publish(EventType.ON_AD_CLICKED, true)
        Thread.sleep(100)
        bus.publish(EventType.ON_EXPANDABLE_BANNER_DATA_READY, JSONObject("""{"url": "https://e.example", "type": "expand", "args": {}}"""))
        // Polls until the asynchronous handlers have produced the report.
        awaitUntil { EventReporter.sent.isNotEmpty() }

        val (type, data) = EventReporter.sent.single()
        assertEquals(ReportType.MRAID_EXPAND, type)
        val json = JSONObject(data)
        assertEquals("https://e.example", json.getString("expand_url"))
        assertEquals(true, json.getBoolean("user_clicked"))
        assertEquals("<div/>", json.getString("html"))
    }

    /** Publishes and waits until every handler of the event has run. */
    private fun publishAndWait(event: EventType, data: Any?) {
        val done = AtomicBoolean(false)
        // The completion callback runs only after every handler of the event has run, so each
        // publish finishes before the next starts.
        bus.publishAsync(event, data) { done.set(true) }
        awaitUntil { done.get() }
    }

    @Test
    fun normalExpandIsReportedBesideAQueuedBlockedOne() {
        // Reloads the settings with a second flag beside the one setUp sets.
        AdSdkRegistry.blockList.loadStoredData("""{"sdk_settings": {"ff": {"expb": {"e": true, "br": true}}}}""")
        provider(AdFormat.BANNER, emptyList(), SilentPlayerMuter())
        // The blocked expand arrives before any params, so it is held rather than reported.
        publishAndWait(EventType.ON_EXPANDABLE_BANNER_DATA_READY, JSONObject("""{"url": "https://b.example", "args": {"blocked": true}}"""))
        publishAndWait(EventType.ON_EXPANDABLE_BANNER_DATA_READY, JSONObject("""{"url": "https://n.example", "args": {}}"""))
        publishAndWait(EventType.ON_PARAMS_READY, AdParams(partnerID = "p-1"))
        // The normal expand is reported before the queued blocked one is handed to its task.
        awaitUntil { EventReporter.sent.any { JSONObject(it.second).optString("expand_url") == "https://b.example" } }

        // Both URLs are reported; a set is compared because their order is not fixed.
        assertEquals(setOf("https://b.example", "https://n.example"), EventReporter.sent.map { JSONObject(it.second).getString("expand_url") }.toSet())
    }

    @Test
    fun expandControllerIsOnlyForBannersWithTheFlowEnabled() {
        // An interstitial gets no controller whatever the settings; a banner gets none once the
        // stored settings lack the flag.
        assertNull(ExpandController(AppGlobals.scope(), AdFormat.INTERSTITIAL).create {})
        AdSdkRegistry.blockList.loadStoredData("""{"sdk_settings": {}}""")
        assertNull(ExpandController(AppGlobals.scope(), AdFormat.BANNER).create {})
    }

    @Test
    fun viewTreeIsSentWhenPlayerDataNeverCame() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A muter with no overrides, and no player data is ever published for this rewarded ad.
        provider(AdFormat.REWARDED, listOf(Activity::class.java.name), object : PlayerMuter {})
        bus.publish(EventType.ON_PARAMS_READY, AdParams(partnerID = "p-2"))
        Thread.sleep(100)
        // The force-close signal carries the activity whose view tree is sent.
        bus.publish(EventType.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, activity)
        awaitUntil { CommandSender.sent.isNotEmpty() }

        val (type, tree) = CommandSender.sent.single()
        assertEquals(CommandType.DEBUG, type)
        // A depth above 0 shows the tree was walked below the root.
        assertTrue(JSONObject(tree).getJSONObject("metadata").getInt("actualMaxDepthReached") > 0)
    }
}
