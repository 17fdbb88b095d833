package p.haeg.adsdk

import com.adsbynimbus.core.BuildConfig
import com.appharbr.sdk.engine.AdSdk

/**
 * Reports the Nimbus SDK version and whether the SDK is on the classpath.
 */
class NimbusSdkInfo : BaseAdSdkAdapter() {

    override val sdk: AdSdk = AdSdk.NIMBUS

    override fun getSdkVersion() = ReflectionHelper.ClassInfoHelper.readStaticString(BuildConfig::class.java, "VERSION_NAME")

    /**
     * Checked by class name so the call works even when the Nimbus library is absent.
     */
    override fun isSdkAvailable() = ClassAvailability.isClassPresent("com.adsbynimbus.core.BuildConfig")

}
