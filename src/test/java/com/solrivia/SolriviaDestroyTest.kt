package com.solrivia

import com.solrivia.SolriviaTestSupport.CREDENTIALS
import com.solrivia.SolriviaTestSupport.waitFor
import com.solrivia.mobile.InitParams
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.logservice.LogEvent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * SolriviaMobile.onDestroy ends the SDK for the rest of the process, so this test runs in a
 * Robolectric sandbox of its own (another instrumentation set gives another class loader).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.solrivia.stubserver"])
class SolriviaDestroyTest {

    @Test
    fun onDestroyStopsEventsAndLogs() {
        SolriviaTestSupport.resetSdk()
        val server = SolriviaTestSupport.startServer(mapOf("/sdk/v4/credentials" to CREDENTIALS, "/sdk" to "{}"))
        try {
            SolriviaMobile.init(RuntimeEnvironment.getApplication(), InitParams()) {}
            waitFor("init") { SolriviaMobile.isInitialized }
            // Taken before onDestroy, so the send below goes to the log service instance that the
            // running SDK built.
            val bidLogs = Initialization.solriviaMobileComponent!!.logService()

            SolriviaMobile.onDestroy()
            SolriviaMobile.sendEvent("after_destroy")
            bidLogs.send(LogEvent(type = "request"))

            // The sleep gives background work time to send whatever it would. The waitFor with an
            // always-true condition then idles the main looper once, so queued main-thread work
            // also runs before the checks.
            Thread.sleep(500)
            waitFor("the main looper") { true }
            assertTrue(server.requests("/sdk").isEmpty())
            assertTrue(server.requests("/sdk/v4/event").isEmpty())
        } finally {
            server.close()
            SolriviaTestSupport.resetSdk()
        }
    }
}
