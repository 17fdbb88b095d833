/*
 * Tests how AdEventDispatcher delivers analysis results and incidents to a publisher listener.
 * Dispatches are posted to the main looper, so nothing arrives until the test idles it, and
 * deferred mode holds loaded results until flushPending. A full-screen block arrives 800 ms after
 * dispatch, and a duplicate dispatch counts as a second incident but not a second block. Once an
 * ad is blocked, a later loaded result for it is not delivered. Banner incidents arrive without
 * that delay.
 */
package p.haeg.adsdk

import android.os.Looper
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult
import com.appharbr.sdk.engine.listeners.AHAnalyze
import com.appharbr.sdk.engine.listeners.AHIncident
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo
import com.appharbr.sdk.engine.listeners.AdIncidentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Results reach the publisher's listener on the main thread, as the dispatcher's rules say. */
@RunWith(RobolectricTestRunner::class)
class AdEventDispatcherTest {
    /**
     * One object takes all three callbacks, and each list keeps arrival order for the assertions.
     */
    private class Listener : AHAnalyze, AHIncident {
        val analyzed = mutableListOf<AdAnalyzedInfo>()
        val blocked = mutableListOf<AdIncidentInfo>()
        val incidents = mutableListOf<AdIncidentInfo>()
        override fun onAdAnalyzed(adAnalyzedInfo: AdAnalyzedInfo) { analyzed.add(adAnalyzedInfo) }
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked.add(adIncidentInfo) }
        override fun onAdIncident(adIncidentInfo: AdIncidentInfo) { incidents.add(adIncidentInfo) }
    }

    private val listener = Listener()
    private val dispatcher = AdEventDispatcher()
    /**
     * A getter, so each use reads the shadow of the current main looper.
     */
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /**
     * A null reason means the payload carries no not-verified reason.
     */
    private fun payload(reason: DirectMediationAdNotVerifyReason?) =
        AdEventPayload(AdFormat.INTERSTITIAL, "unit-1", "ad", AdSdk.GAM, "cid-1", listener, reason)

    @Test
    fun analyzedAdReachesTheListener() {
        dispatcher.dispatchLoaded(payload(null))
        // Nothing has arrived before idle, because the dispatcher posts the call instead of making
        // it at once.
        assertTrue(listener.analyzed.isEmpty())
        mainLooper.idle()

        val info = listener.analyzed.single()
        assertEquals(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD, info.result)
        assertEquals("cid-1", info.creativeId)
        assertEquals(AdSdk.GAM, info.adNetwork)
    }

    @Test
    fun notVerifiedAdsMapToTheirResult() {
        // Three dispatches give only two results: TIMEOUT maps to WILL_ANALYZE_ON_DISPLAY, the
        // excluded network to the unsupported-network result, and the null reason to no callback.
        dispatcher.dispatchNotVerified(payload(DirectMediationAdNotVerifyReason.TIMEOUT))
        dispatcher.dispatchNotVerified(payload(DirectMediationAdNotVerifyReason.NOT_ANALYZED_AD_NETWORK_EXCLUDED))
        dispatcher.dispatchNotVerified(payload(null))
        mainLooper.idle()

        assertEquals(
            listOf(AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY, AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH),
            listener.analyzed.map { it.result }
        )
    }

    @Test
    fun analyzedAdIsHeldUntilFlushed() {
        // In deferred mode, loaded results wait in the dispatcher instead of being posted.
        dispatcher.setDeferred(true)
        dispatcher.dispatchLoaded(payload(null))
        mainLooper.idle()
        // Idling alone delivers nothing, because the result was never posted.
        assertTrue(listener.analyzed.isEmpty())

        dispatcher.flushPending()
        mainLooper.idle()
        assertEquals(1, listener.analyzed.size)
    }

    @Test
    fun fullScreenBlockIsDeliveredAfterItsDelayAndOnlyOnce() {
        dispatcher.dispatchIncident("ad", AdFormat.INTERSTITIAL, AdSdk.GAM, "cid-1", "unit-1", listener,
            setOf(AdBlockReason.BLOCKED_DOMAIN), emptySet(), null, "bad.example")
        dispatcher.dispatchIncident("ad", AdFormat.INTERSTITIAL, AdSdk.GAM, "cid-1", "unit-1", listener,
            setOf(AdBlockReason.BLOCKED_DOMAIN), emptySet(), null, "bad.example")
        // At 799 ms the block is still pending; one more millisecond reaches the 800 ms delay.
        mainLooper.idleFor(Duration.ofMillis(799))
        assertTrue(listener.blocked.isEmpty())
        mainLooper.idleFor(Duration.ofMillis(1))

        assertEquals(1, listener.blocked.size)
        assertTrue(listener.blocked.single().shouldLoadNewAd)
        // Both dispatches reach onAdIncident, but the block is delivered once.
        assertEquals(2, listener.incidents.size)

        dispatcher.dispatchLoaded(payload(null))
        mainLooper.idle()
        // After the block, a loaded result with the same creative id is not delivered.
        assertTrue(listener.analyzed.isEmpty())
    }

    @Test
    fun bannerBlockAndReportOnlyIncidentsAreNotDelayed() {
        // The blocked set is empty and only the report-only set has a reason, with no creative id,
        // so this is an incident without a block.
        dispatcher.dispatchIncident("ad", AdFormat.BANNER, AdSdk.GAM, null, "unit-1", listener,
            emptySet(), setOf(AdBlockReason.UNWANTED_CONTENT), null, null)
        mainLooper.idle()

        assertTrue(listener.blocked.isEmpty())
        // A plain idle with no extra time is enough here, and a report-only incident does not ask
        // for a new ad.
        assertFalse(listener.incidents.single().shouldLoadNewAd)
    }

    @Test
    fun blockedBannerAsksForANewAd() {
        // A listener that is not an AHIncident, so onAdIncident cannot overwrite shouldLoadNewAd.
        val ahListener = RecordingAhListener()
        dispatcher.dispatchIncident("ad", AdFormat.BANNER, AdSdk.GAM, "cid-1", "unit-1", ahListener,
            setOf(AdBlockReason.BLOCKED_DOMAIN), emptySet(), null, "bad.example")
        // A plain idle is enough, so banner blocks skip the 800 ms full-screen delay.
        mainLooper.idle()

        assertTrue(ahListener.blocked.single().shouldLoadNewAd)
    }
}
