package p.haeg.adsdk

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, for at most 10 s. */
fun awaitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Resets the SDK's process-wide state between tests. */
fun resetSdk() {
    AdVerificationHelper.state = AdVerificationHelper.State.NOT_INITIALIZED
    AdSdkRegistry.blockList.getLoadingFlag().set(true)
    AdSdkRegistry.blockList.loadStoredData("{}")
    AdSdkRegistry.wrapper.wrapperScript = null
    JsVersionHolder.setVersion("")
    AdSdkManager.reset()
}

/** Starts the SDK against a config-host stand-in that serves the given blocklist; close the stand-in after. */
fun startSdk(blocklist: String, wrapperJs: String = "var cfg = #{cfg};"): p.haeg.stubs.ConfigHostStub {
    resetSdk()
    val host = p.haeg.stubs.ConfigHostStub("key-1", blocklist, wrapperJs)
    System.setProperty("adsentry.config.host", host.host())
    com.appharbr.sdk.engine.AppHarbr.initialize(org.robolectric.RuntimeEnvironment.getApplication(), "key-1")
    awaitUntil { AdVerificationHelper.state == AdVerificationHelper.State.INITIALIZED }
    return host
}

/** A publisher listener that keeps what it is told. */
class RecordingAhListener : com.appharbr.sdk.engine.listeners.AHAnalyze {
    val analyzed = java.util.concurrent.CopyOnWriteArrayList<com.appharbr.sdk.engine.listeners.AdAnalyzedInfo>()
    val blocked = java.util.concurrent.CopyOnWriteArrayList<com.appharbr.sdk.engine.listeners.AdIncidentInfo>()
    override fun onAdAnalyzed(adAnalyzedInfo: com.appharbr.sdk.engine.listeners.AdAnalyzedInfo) { analyzed.add(adAnalyzedInfo) }
    override fun onAdBlocked(adIncidentInfo: com.appharbr.sdk.engine.listeners.AdIncidentInfo) { blocked.add(adIncidentInfo) }
}

const val ACTIVE_BLOCKLIST = """{"domains": {"bad.example": 1}, "clkDomains": {"click.example": 1}}"""
