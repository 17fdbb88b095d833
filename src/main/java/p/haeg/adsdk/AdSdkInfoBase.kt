package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk

/** Tells whether an ad network's SDK is in the app, and its version. */
abstract class AdSdkInfoBase {
    abstract val adSdk: AdSdk

    abstract fun getSdkVersion(): String?

    abstract fun isSdkAvailable(): Boolean

    fun isClassAvailable(className: String): Boolean = ClassAvailability.isClassAvailable(className)
}
