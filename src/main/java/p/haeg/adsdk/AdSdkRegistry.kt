package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk

/**
 * The SDK's state: the remote blocklist and settings, the wrapper script, the publisher's settings
 * and the ad network SDKs present in the app.
 */
object AdSdkRegistry {
    internal val blockList = BlockListConfig()
    internal val wrapper = WrapperScriptManager()
    private val remoteSettings = RemoteSettings(blockList)
    private val sdkInfos: List<AdSdkInfoBase> = listOf(AppLovinAdapter(), BidMachineAdNetwork(), NimbusSdkInfo())

    fun getSettings(): RemoteSettings = remoteSettings

    fun settings(): SdkConfiguration = AdVerificationHelper.getConfiguration() ?: SdkConfiguration()

    /** The network SDKs in the app, with their versions. */
    fun availableSdks(): Map<AdSdk, String?> =
        sdkInfos.filter { it.isSdkAvailable() }.associate { it.adSdk to it.getSdkVersion() }

    /**
     * Starts the SDK with the app's key: loads the blocklist, then the wrapper script, unless the
     * server stopped this key in this run; ads are analysed once both have loaded.
     */
    internal fun start(sdkKey: String, configuration: SdkConfiguration, onDone: (() -> Unit)? = null) {
        JsVersionHolder.setKey(sdkKey)
        AdVerificationHelper.setConfiguration(configuration)
        AdVerificationHelper.state = AdVerificationHelper.State.IN_PROGRESS
        val finish: () -> Unit = {
            AdSdkManager.reset()
            wrapper.reloadWrapper()
            AdVerificationHelper.state = AdVerificationHelper.State.INITIALIZED
            ErrorLogger.log("AdSentry started; ad SDKs present: ${availableSdks()}")
            onDone?.invoke()
        }
        if (blockList.getLoadingFlag().get()) {
            blockList.load { if (blockList.getLoadingFlag().get()) wrapper.load(finish) else finish() }
        } else {
            finish()
        }
    }
}
