/*
 * Checks that mediation adapters wrap a network SDK's callbacks. The network calls the listener
 * from getListener, every callback reaches the publisher's listener in order, and each ad is
 * reported once to the RecordingAhListener passed as ahListener. Most tests start the SDK with
 * ACTIVE_BLOCKLIST and keep the host so tearDown can close it. When the ad turns out to be
 * rendered by GAM, the adapter is expected to take over the GAM ad's FullScreenContentCallback;
 * the tests then check that the publisher and the original callback still see the events.
 */
package p.haeg.adsdk

import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler
import org.robolectric.RobolectricTestRunner
import p.haeg.stubs.ConfigHostStub
import java.util.concurrent.CopyOnWriteArrayList

/** The network SDK calls the adapter's listener; the publisher's listener gets every callback. */
@RunWith(RobolectricTestRunner::class)
class ListenerWrappingTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private val ah = RecordingAhListener()
    /**
     * Null when a test never starts the SDK, so tearDown closes a host only when there is one.
     */
    private var host: ConfigHostStub? = null

    @After
    fun tearDown() {
        host?.close()
    }

    private class PrebidListener : InterstitialAdUnitListener {
        val calls = CopyOnWriteArrayList<String>()
        override fun onAdLoaded(ad: InterstitialAdUnit?) { calls.add("loaded") }
        override fun onAdDisplayed(ad: InterstitialAdUnit?) { calls.add("displayed") }
        override fun onAdFailed(ad: InterstitialAdUnit?, exception: AdException?) { calls.add("failed") }
        override fun onAdClicked(ad: InterstitialAdUnit?) { calls.add("clicked") }
        override fun onAdClosed(ad: InterstitialAdUnit?) { calls.add("closed") }
    }

    /**
     * The adapter is expected to read creativeId as the reported creative id; a non-null gamAd
     * switches it to the GAM flow.
     */
    private class GamHandler(val creativeId: String, val gamAd: AdManagerInterstitialAd?) : InterstitialEventHandler

    @Test
    fun prebidAdBeforeInitIsPassedOnUnanalysed() {
        // The SDK is not started, yet the load callback still reaches the publisher and the ad is
        // reported as not analysed because the SDK is not initialized.
        resetSdk()
        val publisher = PrebidListener()
        val adapter = PrebidInterstitialAdapter(MediationParams(listener = publisher, adUnitId = "u1", ahListener = ah))
        (adapter.getListener() as InterstitialAdUnitListener).onAdLoaded(InterstitialAdUnit(null))
        awaitUntil { ah.analyzed.isNotEmpty() }

        assertEquals(listOf("loaded"), publisher.calls)
        assertEquals(AHAdAnalyzedResult.NOT_ANALYZED_SDK_NOT_INITIALIZED, ah.analyzed.single().result)
    }

    @Test
    fun prebidRenderedAdIsTrackedAndEveryCallbackPassedOn() {
        host = startSdk(ACTIVE_BLOCKLIST)
        val publisher = PrebidListener()
        val listener = PrebidInterstitialAdapter(MediationParams(listener = publisher, ahListener = ah)).getListener()
        val unit = InterstitialAdUnit(GamHandler("crid-5", null))
        // All four callbacks fire before the wait. They must reach the publisher in order, and
        // exactly one report must come from load with creative id crid-5.
        listener.onAdLoaded(unit)
        listener.onAdDisplayed(unit)
        listener.onAdClicked(unit)
        listener.onAdClosed(unit)
        awaitUntil { ah.analyzed.isNotEmpty() }

        assertEquals(listOf("loaded", "displayed", "clicked", "closed"), publisher.calls)
        assertEquals(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD, ah.analyzed.single().result)
        assertEquals("crid-5", ah.analyzed.single().creativeId)
        assertEquals(AdSdk.PREBID, ah.analyzed.single().adNetwork)
    }

    @Test
    fun prebidAdRenderedByGamGoesThroughTheGamFlow() {
        host = startSdk(ACTIVE_BLOCKLIST)
        val publisher = PrebidListener()
        val gamAd = AdManagerInterstitialAd()
        val listener = PrebidInterstitialAdapter(MediationParams(listener = publisher, ahListener = ah)).getListener()
        listener.onAdLoaded(InterstitialAdUnit(GamHandler("crid-6", gamAd)))
        // The GAM ad's content callback is expected to have been set by the adapter. Show and
        // dismiss come out as displayed and closed, and the report names GAM.
        gamAd.fullScreenContentCallback.onAdShowedFullScreenContent()
        gamAd.fullScreenContentCallback.onAdDismissedFullScreenContent()
        awaitUntil { ah.analyzed.isNotEmpty() }

        assertEquals(listOf("loaded", "displayed", "closed"), publisher.calls)
        assertEquals(AdSdk.GAM, ah.analyzed.single().adNetwork)
    }

    private class PubMaticListener : POBRewardedAd.POBRewardedAdListener() {
        val calls = CopyOnWriteArrayList<String>()
        override fun onAdReceived(ad: POBRewardedAd) { calls.add("received") }
        override fun onAdOpened(ad: POBRewardedAd) { calls.add("opened") }
        override fun onAdClosed(ad: POBRewardedAd) { calls.add("closed") }
        override fun onAdClicked(ad: POBRewardedAd) { calls.add("clicked") }
    }

    /**
     * A PubMatic ad carrying a GAM rewarded ad in gamAd, which sends the adapter down the GAM
     * path.
     */
    private class GamBackedAd(val gamAd: RewardedAd) : POBRewardedAd(POBRequest("pm-unit"))

    @Test
    fun pubMaticAdIsTrackedAndEveryCallbackPassedOn() {
        host = startSdk(ACTIVE_BLOCKLIST)
        val publisher = PubMaticListener()
        val listener = PubMaticRewardedAdapter(MediationParams(listener = publisher, ahListener = ah)).getListener()
        val ad = POBRewardedAd(POBRequest("pm-unit"))
        listener.onAdReceived(ad)
        /**
         * The later callbacks are sent only after received has been passed on and the ad analysed,
         * so the order check does not race the load handling.
         */
        awaitUntil { publisher.calls.isNotEmpty() && ah.analyzed.isNotEmpty() }
        listener.onAdOpened(ad)
        listener.onAdClicked(ad)
        listener.onAdClosed(ad)

        assertEquals(listOf("received", "opened", "clicked", "closed"), publisher.calls)
        assertEquals(AdSdk.OPEN_WRAP_DFP, ah.analyzed.single().adNetwork)
        /**
         * The reported unit id is the POBRequest's pm-unit.
         */
        assertEquals("pm-unit", ah.analyzed.single().unitId)
    }

    @Test
    fun pubMaticAdRenderedByGamIsTrackedOnTheGamAd() {
        host = startSdk(ACTIVE_BLOCKLIST)
        val publisher = PubMaticListener()
        val gamAd = RewardedAd()
        val gamCalls = mutableListOf<String>()
        // The GAM ad already has its own callback when the adapter sees the ad; after the takeover
        // that callback must still get showed and dismissed.
        gamAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { gamCalls.add("showed") }
            override fun onAdDismissedFullScreenContent() { gamCalls.add("dismissed") }
        }
        val adapter = PubMaticRewardedAdapter(MediationParams(listener = publisher, ahListener = ah))
        adapter.getListener().onAdReceived(GamBackedAd(gamAd))
        awaitUntil { ah.analyzed.isNotEmpty() }

        assertEquals(AdSdk.GAM, ah.analyzed.single().adNetwork)
        // The callback now on the GAM ad must be a class nested in AdHandler, so it has been
        // replaced.
        assertSame(AdHandler::class.java, gamAd.fullScreenContentCallback.javaClass.enclosingClass)
        gamAd.fullScreenContentCallback.onAdShowedFullScreenContent()
        assertEquals(true, adapter.adEventHandler.isShown())
        gamAd.fullScreenContentCallback.onAdClicked()
        gamAd.fullScreenContentCallback.onAdDismissedFullScreenContent()
        // GAM events reach the PubMatic publisher as opened, clicked and closed, and after the
        // dismiss the dispatcher is stopped.
        assertEquals(listOf("received", "opened", "clicked", "closed"), publisher.calls)
        assertEquals(listOf("showed", "dismissed"), gamCalls)
        assertEquals(true, adapter.eventDispatcher.stopped.get())
    }

    /** A PubMatic ad whose own close listener, which the adapter finds by reflection, counts closes. */
    private class ClosingAd : POBRewardedAd(POBRequest("pm-unit")) {
        var closes = 0
        val events = POBAdEventListener { closes++ }
    }

    @Test
    fun blockedOpenPubMaticAdIsClosed() {
        val ad = ClosingAd()
        val adapter = PubMaticRewardedAdapter(MediationParams(listener = PubMaticListener(), adObject = ad, ahListener = ah))
        adapter.getListener().onAdOpened(ad)
        // A block reason arriving while the ad is open must close it exactly once.
        adapter.onBlockReasons(arrayOf(AdBlockReason.BLOCKED_DOMAIN))

        assertEquals(1, ad.closes)
    }

    @Test
    fun adColonyCallbacksArePassedOnAndAnExcludedAdReportedNotVerified() {
        // With an adnetwork_exclude list in the blocklist, the AdColony ad is reported as an
        // unsupported network or version mismatch, while every callback still reaches the
        // publisher.
        host = startSdk("""{"domains": {"bad.example": 1}, "adnetwork_exclude": [{"id": 15, "state": 1}]}""")
        val calls = mutableListOf<String>()
        val publisher = object : AdColonyInterstitialListener() {
            override fun onRequestFilled(ad: AdColonyInterstitial) { calls.add("filled") }
            override fun onOpened(ad: AdColonyInterstitial) { calls.add("opened") }
            override fun onClicked(ad: AdColonyInterstitial) { calls.add("clicked") }
            override fun onClosed(ad: AdColonyInterstitial) { calls.add("closed") }
        }
        val adapter = AdColonyInterstitialAdapter(MediationParams(listener = publisher, adObject = AdColonyInterstitialWrapper(), ahListener = ah))
        val listener = adapter.getListener() as AdColonyInterstitialListener
        val ad = AdColonyInterstitial("zone-1")
        // Bound references fire the four callbacks in order on one ad, and onOpened must also mark
        // the handler as shown.
        listOf(listener::onRequestFilled, listener::onOpened, listener::onClicked, listener::onClosed).forEach { it(ad) }

        awaitUntil { ah.analyzed.isNotEmpty() }

        assertEquals(listOf("filled", "opened", "clicked", "closed"), calls)
        assertEquals(true, adapter.adEventHandler.isShown())
        assertEquals(AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH, ah.analyzed.single().result)
        assertEquals(AdSdk.ADCOLONY, ah.analyzed.single().adNetwork)
    }

    @Test
    fun gamRewardedInterstitialIsHandedOverAndItsShowEventsPassedOn() {
        host = startSdk(ACTIVE_BLOCKLIST)
        val calls = CopyOnWriteArrayList<String>()
        val handle = AHGAMRewardedInterstitialAd()
        val publisher = object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) { calls.add("loaded") }
        }
        val publisherShow = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { calls.add("showed") }
        }
        val adapter = GamRewardedInterstitial(MediationParams(listener = publisher, adObject = handle, ahListener = ah))
        val ad = RewardedInterstitialAd("gam-unit", ResponseInfo(listOf(AdapterResponseInfo("com.example.Adapter", null))))
        // Set before load; afterwards the ad holds a different callback, yet a show must still
        // reach publisherShow.
        ad.fullScreenContentCallback = publisherShow
        adapter.getListener().onAdLoaded(ad)
        awaitUntil { calls.isNotEmpty() && ah.analyzed.isNotEmpty() }

        // The loaded ad is handed to the publisher's AHGAMRewardedInterstitialAd handle, and
        // gam-unit is reported as the unit id.
        assertSame(ad, handle.rewardedInterstitialAd)
        assertNotSame(publisherShow, ad.fullScreenContentCallback)
        ad.fullScreenContentCallback.onAdShowedFullScreenContent()
        assertEquals(listOf("loaded", "showed"), calls)
        assertEquals("gam-unit", ah.analyzed.single().unitId)
    }
}
