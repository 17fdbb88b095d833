/*
 * Describes the Nimbus SDK, taking its version from the VERSION_NAME static field of BuildConfig
 * and its availability from whether that class can be found.
 */
package p.haeg.adsdk

import com.adsbynimbus.core.BuildConfig
import com.appharbr.sdk.engine.AdSdk

class NimbusSdkInfo : AdSdkInfoBase() {

    override val adSdk: AdSdk = AdSdk.NIMBUS

    override fun getSdkVersion() = ClassInfoHelper.getStaticField(BuildConfig::class.java, "VERSION_NAME")

    override fun isSdkAvailable() = ClassAvailability.isClassAvailable("com.adsbynimbus.core.BuildConfig")

}
