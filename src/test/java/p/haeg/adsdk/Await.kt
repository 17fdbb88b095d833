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
