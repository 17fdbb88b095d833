package p.haeg.adsdk

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk

/**
 * Decides whether an ad may be analysed now: not before the SDK is initialized, not while it
 * initializes, not without an active policy (the server's answer to the SDK key), and not for a
 * network the remote config excludes.
 */
object AdVerificationHelper {
    enum class State { NOT_INITIALIZED, IN_PROGRESS, INITIALIZED }

    @Volatile
    internal var state = State.NOT_INITIALIZED

    @Volatile
    private var configuration: SdkConfiguration? = null

    /** Debug output follows the remote config's debug setting. */
    @JvmField
    val debug = DebugSwitch()

    class DebugSwitch {
        fun isEnabled(): Boolean = AdSdkRegistry.getSettings().getDebugMode()
    }

    fun getConfiguration(): SdkConfiguration? = configuration

    internal fun setConfiguration(configuration: SdkConfiguration) {
        this.configuration = configuration
    }

    /** A/B testing rules apply only when the remote config turns them on. */
    fun isAbTestingDisabled(): Boolean = !AdSdkRegistry.blockList.isAbtEnabled()

    /** Null when the ad may be analysed; otherwise why not. */
    fun notVerifyReason(sdk: AdSdk = AdSdk.NONE): DirectMediationAdNotVerifyReason? = when {
        state == State.NOT_INITIALIZED -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED
        state == State.IN_PROGRESS -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
        !LocalStorage.getInstance().getBoolean("client_active", false) || !AdSdkRegistry.blockList.hasData() ->
            DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE
        AdSdkRegistry.blockList.getNetworkSettings()[sdk].let { it != null && it != NetworkState.NORMAL } ->
            DirectMediationAdNotVerifyReason.NOT_ANALYZED_AD_NETWORK_EXCLUDED
        else -> null
    }
}
