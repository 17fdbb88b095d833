/*
 * Drives the SDK's startup end to end. AppHarbr.initialize with a key makes the SDK request
 * config.json and then wrapper.js under that key from the host named by the adsentry.config.host
 * system property, here a ConfigHostStub. Each test resets SDK state, starts a host serving the
 * blocklist and script below, and sets the property; tearDown closes the host and clears the
 * property. The start helper blocks until AdVerificationHelper reports INITIALIZED, after which
 * the tests read the parsed settings, the network exclusions, the wrapper script and the stored
 * client flags.
 */
package p.haeg.adsdk

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.stubs.ConfigHostStub

/**
 * The SDK's start, as the app does it: AppHarbr.initialize with the SDK key loads the blocklist and
 * the wrapper script from the config host (here the stand-in on 127.0.0.1), after which ads are
 * analysed.
 */
@RunWith(RobolectricTestRunner::class)
class AdSentryStartTest {
    /**
     * The tests below check its effects: expandable banners on, a cache duration of 60000 ms, site
     * s1 and the aps html flag in the wrapper config, PREBID marked EXCLUDED, and no entry for
     * ADMOB.
     */
    private val blocklist = """
        {"domains": {"bad.example": 1}, "clkDomains": {"click.example": 1},
         "sdk_settings": {"w": {"wdbg": false, "wmr": true, "wcd": 60000},
                          "ff": {"expb": {"e": true}, "aps": {"e": true, "html": {"e": true}}}},
         "sdk_config": {"w_s": {"c": {"site": "s1"}}, "apsm": {"e": true}},
         "adnetwork_exclude": [{"id": 13, "state": 1}, {"id": 1, "state": 0}]}
    """.trimIndent()
    /**
     * The tests expect #{cfg} to be replaced with the SDK's config JSON and the version 4.2.1 to
     * be read from the __geVersion assignment.
     */
    private val wrapperJs = "window.__geVersion = '4.2.1';\nvar cfg = #{cfg};\nrun(cfg);"
    /**
     * Declared lateinit and var because the refused-key test swaps in a host for another key;
     * tearDown closes whichever host is current.
     */
    private lateinit var host: ConfigHostStub

    @Before
    fun setUp() {
        resetSdk()
        host = ConfigHostStub("key-1", blocklist, wrapperJs)
        // Must be set before initialize, since the start helper relies on the SDK finding its
        // config host through this property.
        System.setProperty("adsentry.config.host", host.host())
    }

    @After
    fun tearDown() {
        host.close()
        System.clearProperty("adsentry.config.host")
    }

    private fun start(key: String) {
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), key)
        // initialize returns before loading ends, so the test runs the main looper until the state
        // flips; awaitUntil fails after 10 s if it never does.
        awaitUntil { AdVerificationHelper.state == AdVerificationHelper.State.INITIALIZED }
    }

    @Test
    fun initializeLoadsTheBlocklistAndSettings() {
        // resetSdk left the state at NOT_INITIALIZED, so before start the global reason is SDK not
        // initialized.
        assertEquals(DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED, AdVerificationHelper.notVerifyReason())
        start("key-1")
        println("[adsentry] requests: ${host.requests()}, settings: expandable banners ${AdSdkRegistry.getSettings().isExpandableBannerEnabled()}")

        // Exactly two requests, config before script, both under the key's path.
        assertEquals(listOf("/key-1/config.json", "/key-1/wrapper.js"), host.requests())
        // A null reason means AdMob ads will be analysed.
        assertNull(AdVerificationHelper.notVerifyReason(AdSdk.ADMOB))
        assertTrue(LocalStorage.getInstance().getBoolean("client_active", false))
        assertTrue(AdSdkRegistry.getSettings().isExpandableBannerEnabled())
        assertEquals(60000L, AdSdkRegistry.getSettings().getCacheDurationMs())
        assertEquals(NetworkState.EXCLUDED, AdSdkRegistry.blockList.getNetworkSettings()[AdSdk.PREBID])
        assertFalse(AdSdkRegistry.blockList.getNetworkSettings().containsKey(AdSdk.ADMOB))
    }

    @Test
    fun wrapperScriptGetsItsConfigAndVersion() {
        start("key-1")
        // The version is read from the script after the state flips, so the test waits for it
        // separately.
        awaitUntil { JsVersionHolder.getVersion().isNotEmpty() }
        val script = AdSdkRegistry.wrapper.getWrapperScript()!!
        println("[adsentry] wrapper: $script")

        assertEquals("4.2.1", JsVersionHolder.getVersion())
        assertTrue(script.contains("\"site\":\"s1\""))
        // The blocklist gives aps html only e:true, so the expected "d":false shows the SDK
        // filling in defaults when it builds the config.
        assertTrue(script.contains("\"aps\":{\"html\":{\"e\":true,\"d\":false}}"))
        assertTrue(script.contains("\"mraidEnabled\":false"))
        // For BANNER the script must gain "mraidEnabled":"true" and "adFormat":1; for INTERSTITIAL
        // it comes back unchanged.
        val banner = AdSdkRegistry.wrapper.applyAdFormatFlags(script, AdFormat.BANNER)
        assertTrue(banner.contains("\"mraidEnabled\":\"true\"") && banner.contains("\"adFormat\":1"))
        assertEquals(script, AdSdkRegistry.wrapper.applyAdFormatFlags(script, AdFormat.INTERSTITIAL))
    }

    @Test
    fun aFreshStoredCopyIsUsedWithoutFetching() {
        start("key-1")
        // Stored data plus a reset state makes the second start find a stored copy; the request
        // count staying at 2 shows nothing was fetched again.
        AdSdkRegistry.blockList.loadStoredData("{}")
        AdVerificationHelper.state = AdVerificationHelper.State.NOT_INITIALIZED
        start("key-1")

        assertEquals(2, host.requests().size)
        assertTrue(AdSdkRegistry.blockList.hasData())
    }

    @Test
    fun aRefusedKeyStopsLoadingAndLeavesAdsUnanalysed() {
        host.close()
        // This host answers only for another-key, so the request for key-1 is refused.
        host = ConfigHostStub("another-key", blocklist, wrapperJs)
        System.setProperty("adsentry.config.host", host.host())
        start("key-1")

        // Only config.json is requested, and the wrapper is never fetched after a refusal.
        assertEquals(listOf("/key-1/config.json"), host.requests())
        assertFalse(AdSdkRegistry.blockList.getLoadingFlag().get())
        assertFalse(LocalStorage.getInstance().getBoolean("client_active", true))
        // The refused key is remembered, and the global reason becomes POLICY_UNAVAILABLE.
        assertEquals("key-1", LocalStorage.getInstance().getString("client_last_key"))
        assertEquals(DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE, AdVerificationHelper.notVerifyReason())

        AdVerificationHelper.state = AdVerificationHelper.State.NOT_INITIALIZED
        // Starting again with the same refused key makes no new request.
        start("key-1")
        assertEquals(listOf("/key-1/config.json"), host.requests())
    }

    @Test
    fun anExcludedNetworkIsNotAnalysed() {
        start("key-1")

        assertEquals(DirectMediationAdNotVerifyReason.NOT_ANALYZED_AD_NETWORK_EXCLUDED, AdVerificationHelper.notVerifyReason(AdSdk.PREBID))
        assertNull(AdVerificationHelper.notVerifyReason(AdSdk.GAM))
    }

    @Test
    fun presentAdSdksAndTheirVersions() {
        // No start is needed here. Except for AppLovin's fixed 13.1.0, the expected versions come
        // from each library's own version constant, so the test follows those libraries' upgrades.
        val sdks = AdSdkRegistry.availableSdks()

        assertEquals("13.1.0", sdks[AdSdk.APPLOVIN])
        assertEquals(io.bidmachine.BidMachine.VERSION, sdks[AdSdk.BID_MACHINE])
        assertEquals(com.adsbynimbus.core.BuildConfig.VERSION_NAME, sdks[AdSdk.NIMBUS])
    }
}
