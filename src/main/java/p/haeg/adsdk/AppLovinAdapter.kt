/*
 * Reports AppLovin as the ad SDK, takes its version from AppLovinSdk.VERSION, and counts it as
 * available when that SDK class can be found.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

class AppLovinAdapter : AdSdkInfoBase() {
    override val adSdk: AdSdk = AdSdk.APPLOVIN
    override fun getSdkVersion(): String =
        currentVersion()
    override fun isSdkAvailable(): Boolean =
        isClassAvailable("com.applovin.sdk.AppLovinSdk")

    companion object {
        fun currentVersion(): String = AppLovinSdk.VERSION
    }
}
