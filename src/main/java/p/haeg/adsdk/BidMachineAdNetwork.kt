/*
 * Reports BidMachine availability by class lookup and its version by reading the BidMachine
 * class's static VERSION field.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import io.bidmachine.BidMachine

internal class BidMachineAdNetwork : AdSdkInfoBase() {

    override val adSdk: AdSdk = AdSdk.BID_MACHINE

    override fun getSdkVersion(): String =
        ClassInfoHelper.getStaticField(BidMachine::class.java, "VERSION")

    override fun isSdkAvailable(): Boolean =
        ClassAvailability.isClassAvailable("io.bidmachine.BidMachine")
}
