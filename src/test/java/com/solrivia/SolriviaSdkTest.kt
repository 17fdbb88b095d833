package com.solrivia

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.preference.PreferenceManager
import com.solrivia.SolriviaTestSupport.CREDENTIALS
import com.solrivia.SolriviaTestSupport.queuedLogs
import com.solrivia.SolriviaTestSupport.startServer
import com.solrivia.SolriviaTestSupport.waitFor
import com.solrivia.credentials.LogService
import com.solrivia.credentials.SdkLog
import com.solrivia.credentials.Utilities
import com.solrivia.mobile.InitParams
import com.solrivia.mobile.InitResult
import com.solrivia.mobile.InitSuccess
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.bannerads.BannerLoadFailure
import com.solrivia.mobile.bannerads.BannerLoadResult
import com.solrivia.mobile.bannerads.BannerView
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.stubserver.SolriviaServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

/**
 * The SDK from the app's side: the app calls SolriviaMobile.init, then its other entry points;
 * the SDK's servers are the stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class SolriviaSdkTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: SolriviaServer

    @Before
    fun setUp() {
        SolriviaTestSupport.resetSdk()
        server = startServer(
            mapOf(
                "/sdk/v4/credentials" to CREDENTIALS,
                "/json" to """{"ip":"2001:db8::5"}""",
                "/sdk" to """{"session_id":"s-1","token":"t-1"}""",
                "/sdk/v4/stat" to "ok",
            )
        )
    }

    @After
    fun tearDown() {
        server.close()
        SolriviaTestSupport.resetSdk()
    }

    private fun initSdk(): InitResult {
        var result: InitResult? = null
        SolriviaMobile.init(context, InitParams()) { result = it }
        // Waiting on both conditions keeps the tests independent of which of the two is set first.
        waitFor("init") { result != null && SolriviaMobile.isInitialized }
        return result!!
    }

    @Test
    fun initFetchesAndCachesCredentialsAndStartsThePing() {
        assertFalse(SolriviaMobile.isInitialized)

        assertEquals(InitSuccess, initSdk())

        val request = server.requests("/sdk/v4/credentials").single()
        // The query is also the failure message, so a mismatch shows what was sent. The four
        // formats must appear in this order.
        assertTrue(request.query, request.query.contains("format=banner&format=interstitial&format=reward&format=native"))
        assertEquals("USA", CredentialsHolder.credentialsResponse?.countryAlpha3)
        // The raw credentials JSON is stored under providerParams. The fallback test below relies
        // on this stored copy.
        assertEquals(CREDENTIALS, Utilities.readStringLocalData(context, "providerParams"))
        waitFor("the first ping") { server.requests("/json").isNotEmpty() }
    }

    @Test
    fun awaitInitWaitsForTheStartToFinish() {
        var awaited = false
        SolriviaMobile.init(context, InitParams()) {}
        waitFor("init to begin") { SolriviaMobile.initDeferred != null }
        // awaitInit is a suspend call, so it blocks on a separate thread. This leaves the test
        // thread free to run the main looper in waitFor.
        val waiter = thread { kotlinx.coroutines.runBlocking { SolriviaMobile.awaitInit() }; awaited = true }

        waitFor("awaitInit") { awaited }
        assertTrue(SolriviaMobile.isInitialized)
        waiter.join()
    }

    @Test
    fun aRefusedStatusIsNotCachedAndAFailedRequestFallsBackToTheCache() {
        initSdk()
        // The restart clears the SDK statics, so the next initSdk fetches credentials again, this
        // time from a server that answers with an error status.
        restartWith(mapOf("/sdk/v4/credentials" to """{"status":"error"}"""))

        // Still started, with empty credentials.
        assertEquals(InitSuccess, initSdk())
        assertEquals(null, CredentialsHolder.credentialsResponse?.countryAlpha3)

        restartWith(emptyMap()) // the rotator answers nothing: the last good credentials serve
        initSdk()
        // "USA" can only come from the credentials stored by the first init. This shows the error
        // answer of the second init did not overwrite them.
        assertEquals("USA", CredentialsHolder.credentialsResponse?.countryAlpha3)
    }

    private fun restartWith(answers: Map<String, String>) {
        SolriviaTestSupport.resetSdk()
        server.close()
        server = startServer(answers)
    }

    @Test
    fun sendEventPostsTheEventAndKeepsItsSession() {
        initSdk()

        SolriviaMobile.sendEvent("level_done", mapOf("level" to 3))
        // The second event is sent only after the answer to the first has been stored. That is why
        // the second request carries the token and session from that answer.
        waitFor("the event") { Utilities.readStringLocalData(context, "eventServiceParams")!!.isNotEmpty() }
        SolriviaMobile.sendEvent("level_done")
        waitFor("the second event") { server.requests("/sdk").size == 2 }

        val (first, second) = server.requests("/sdk").map { org.json.JSONObject(it.body) }
        assertEquals("level_done", first.getString("event_name"))
        assertEquals("3", first.getJSONObject("params").getString("level"))
        assertEquals("t-1", second.getString("token"))
        assertEquals("s-1", second.getString("session_id"))
    }

    @Test
    fun thePingRefreshesTheHeldIpAndFallsBackToIpv4() {
        initSdk()
        // The IPv6 ping host answers nothing; the IPv4 one is the stand-in.
        val silent = SolriviaServer.start(emptyMap())
        // Only the IPv6 ping host is redirected. The property is cleared in finally so later tests
        // use the default host again.
        System.setProperty("solrivia.server.ping6.sdk-host.example", silent.url())
        try {
            // Built after the property is set. The component read on the next line is the one
            // whose scheduler runs this ping.
            Initialization(context)
            Initialization.solriviaMobileComponent!!.pingScheduler().start { CredentialsHolder.updateIp(it) }

            waitFor("the refreshed ip") { CredentialsHolder.credentialsResponse?.ip == "2001:db8::5" }
            assertEquals(1, silent.requests("/json").size)
            assertEquals("2001:db8::5", CredentialsHolder.credentialsResponse?.ipv6)
            assertEquals(null, CredentialsHolder.credentialsResponse?.ipv4)
        } finally {
            // Clearing the scheduler stops further pings before the silent server closes.
            Initialization.solriviaMobileComponent?.pingScheduler()?.clear()
            System.clearProperty("solrivia.server.ping6.sdk-host.example")
            silent.close()
        }
    }

    @Test
    fun sdkLogsAreQueuedAndUploadedInBatchesOfFive() {
        // No init here: the log service comes from a fresh Initialization, and uploads go to the
        // host set in setUp.
        val logService = Initialization(context).logService
        repeat(4) { logService.send(SdkLog(SdkLog.Error(LogService.ERROR_PROVIDER_INTERNAL), eventType = it)) }
        waitFor("four queued logs") { queuedLogs().size == 4 }
        // Four logs are queued and nothing is uploaded yet. The fifth send below completes a batch
        // of five, which is sent as a single PUT.
        assertTrue(server.requests("/sdk/v4/stat").isEmpty())

        logService.send(SdkLog(SdkLog.Error(LogService.ERROR_PROVIDER_INTERNAL), eventType = 4))

        waitFor("the batch") { server.requests("/sdk/v4/stat").isNotEmpty() }
        val batch = org.json.JSONArray(server.requests("/sdk/v4/stat").single().body)
        assertEquals(5, batch.length())
        assertEquals("PUT", server.requests("/sdk/v4/stat").single().method)
        waitFor("the queue to empty") { queuedLogs().isEmpty() }
        waitFor("the batch as a Solrivia event") { server.requests("/sdk/v4/event").isNotEmpty() }
    }

    @Test
    fun aFailedUploadPutsTheBatchBackInTheQueue() {
        server.close()
        server = startServer(emptyMap()) // the stats server answers 204, which is no success
        val logService = Initialization(context).logService
        repeat(5) {
            logService.send(SdkLog(SdkLog.Error(LogService.ERROR_PROVIDER_INTERNAL), eventType = it))
            // Each round waits until its log is queued or an upload has happened. This keeps the
            // loop from hanging if the fifth log goes into an upload instead of staying queued.
            waitFor("log $it") { queuedLogs().size == it + 1 || server.requests("/sdk/v4/stat").isNotEmpty() }
        }

        waitFor("the refused batch") { server.requests("/sdk/v4/stat").size == 1 }
        // Five rows again after the refused PUT means the batch was restored to the queue, not
        // dropped.
        waitFor("the batch back in the queue") { queuedLogs().size == 5 }
    }

    @Test
    fun anUnreadableQueuedLogDoesNotStallTheQueue() {
        val logService = Initialization(context).logService
        logService.send(SdkLog(SdkLog.Error(LogService.ERROR_PROVIDER_INTERNAL), eventType = 0))
        waitFor("the first queued log") { queuedLogs().size == 1 }
        // Writes a row whose content is not JSON straight into the SDK's log table, between the
        // first log and the later ones.
        SQLiteDatabase.openDatabase(context.getDatabasePath("Log").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.insert("log", null, ContentValues().apply { put("content", "not json") }) }
        repeat(3) { logService.send(SdkLog(SdkLog.Error(LogService.ERROR_PROVIDER_INTERNAL), eventType = it + 1)) }
        // The five rows are four valid logs plus one unreadable row. The next valid send makes
        // five valid logs, so the batch still holds five and the unreadable row is left behind in
        // the queue.
        waitFor("five queued rows") { queuedLogs().size == 5 }

        logService.send(SdkLog(SdkLog.Error(LogService.ERROR_PROVIDER_INTERNAL), eventType = 4))

        waitFor("the batch") { server.requests("/sdk/v4/stat").isNotEmpty() }
        assertEquals(5, org.json.JSONArray(server.requests("/sdk/v4/stat").single().body).length())
        waitFor("only the unreadable row left") { queuedLogs() == listOf("not json") }
    }

    @Test
    fun aLongPauseOfTheBannerLogsTheSessionLength() {
        initSdk()
        val banner = BannerView(context)
        var result: BannerLoadResult? = null
        banner.load(loadParams = LoadParams()) { result = it } // no bid: injects the services all the same
        waitFor("the load") { result != null }
        assertTrue(result is BannerLoadFailure)

        // Resume then pause, twice in quick succession: the short pause keeps the session going,
        // so no log is written yet.
        banner.resume()
        banner.pause()
        banner.resume() // a short pause: the session goes on
        banner.pause()
        // The session began 100 s ago, and its pause 31 s ago.
        val now = System.currentTimeMillis()
        // Backdated through reflection. A resumeTime of 100 s ago and a pauseTime of 31 s ago give
        // 100 − 31 = 69 s of session, the value the log must carry. The 31 s pause makes the next
        // resume end the session.
        setTime(banner, "resumeTime", now - 100_000)
        setTime(banner, "pauseTime", now - 31_000)
        banner.resume()

        waitFor("the session log") { queuedLogs().any { it.contains("\"code\":${LogService.ERROR_SDK_SESSION}") } }
        val log = SdkLog.fromJsonString(queuedLogs().single { it.contains("\"code\":${LogService.ERROR_SDK_SESSION}") })
        assertEquals(SdkLog.sessionLog(69), log)
    }

    private fun setTime(banner: BannerView, field: String, millis: Long) {
        // getDeclaredField finds only fields declared on the service's own class, so resumeTime
        // and pauseTime must be declared there.
        banner.sessionLoggerService.javaClass.getDeclaredField(field).apply { isAccessible = true }
            .setLong(banner.sessionLoggerService, millis)
    }

    @Test
    fun anUnderscoreSeparatedGppSidReachesTheBidRequest() {
        // commit() writes synchronously, so the IAB GPP section ids "2_7" are stored before init.
        // They must reach the bid request as the integer array [2,7].
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABGPP_GppSID", "2_7").commit()
        initSdk()
        var result: BannerLoadResult? = null

        BannerView(context).load(loadParams = LoadParams()) { result = it }

        waitFor("the load") { result != null }
        val regs = org.json.JSONObject(server.requests("/bid").single().body).getJSONObject("regs")
        assertEquals("[2,7]", regs.getJSONArray("gpp_sid").toString())
    }

    @Test
    fun eachBidRequestIsLoggedWithItsLatency() {
        initSdk()
        var result: BannerLoadResult? = null
        BannerView(context).load(loadParams = LoadParams(placementName = "main")) { result = it }
        waitFor("the load") { result != null }
        // No /bid answer is set, so the load fails with "No fill".
        assertEquals(BannerLoadFailure("No fill"), result)

        // Even for a failed load, the bid request is reported to /sdk/v4/event with its status,
        // URL and duration.
        waitFor("the bid log") { server.requests("/sdk/v4/event").any { it.body.contains("\"type\":\"request\"") } }
        val log = org.json.JSONObject(server.requests("/sdk/v4/event").first { it.body.contains("\"type\":\"request\"") }.body)
        assertEquals(1, log.getInt("status"))
        assertTrue(log.getString("url").endsWith("/bid"))
        assertTrue(log.has("duration"))
    }
}
