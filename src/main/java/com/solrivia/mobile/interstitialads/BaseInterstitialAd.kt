/*
 * Loads and shows one full-screen ad per load/show cycle. load waits for SDK start-up and injects
 * the services. It then builds bid parameters from the caller's options, the stored credentials
 * and the screen size, and keeps the winning bid only if its price clears the floor. show takes
 * that bid once, sends the win notice, and renders it as video inside an InterstitialManager or as
 * HTML through an AdViewManager. It routes display, failure, click and close to the caller's
 * callbacks and logs each outcome under one session id.
 */
package com.solrivia.mobile.interstitialads

import android.app.Activity
import android.widget.FrameLayout
import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.AdSize
import com.solrivia.bidservice.BidParams
import com.solrivia.bidservice.BidService
import com.solrivia.bidservice.DeviceDataService
import com.solrivia.bidservice.ResponseCache
import com.solrivia.bidservice.openrtb.BidFailure
import com.solrivia.bidservice.openrtb.BidResult
import com.solrivia.bidservice.openrtb.BidSuccess
import com.solrivia.credentials.AdFormatConfig
import com.solrivia.credentials.AdNetworkConfig
import com.solrivia.credentials.LogService
import com.solrivia.credentials.SdkLog
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.ResponseData
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.UserIdProvider
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.events.WinNotifier
import com.solrivia.mobile.getBidFloorIncludingFee
import com.solrivia.mobile.isActualPriceSatisfiesBidFloor
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration
import com.solrivia.mobile.legacy.converters.toLegacy
import com.solrivia.mobile.legacy.rendering.views.interstitial.InterstitialManager
import com.solrivia.mobile.trackBUrl
import com.solrivia.mobile.views.AdViewManager
import com.solrivia.mobile.views.VideoView
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A full-screen ad: [load] asks the exchange for an interstitial (HTML or VAST) of the screen's
 * size and keeps the bid; [show] draws it full screen over the activity, through the SDK's
 * renderer. Each subclass gives its format's settings.
 */
abstract class BaseInterstitialAd(private val activity: Activity) {

    /**
     * These fields are set only by the injection inside load. Reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var deviceDataService: DeviceDataService

    @Inject
    lateinit var bidService: BidService

    @Inject
    lateinit var responseCache: ResponseCache

    @Inject
    lateinit var logService: LogService

    /**
     * The four callbacks are read when an event fires, not when show runs. So setting them after
     * show still takes effect.
     */
    open var onClosed: (() -> Unit)? = null
    var onDisplayed: (() -> Unit)? = null
    var onFailed: ((String) -> Unit)? = null
    var onClicked: (() -> Unit)? = null

    /**
     * Both formats are requested in one bid call. The same list is the key removed from
     * responseCache once the ad is shown or fails.
     */
    private val adFormats: List<AdFormat> = listOf(AdFormat.INTERSTITIAL, AdFormat.VAST)
    /**
     * Holds the bid between load and show. show clears it, so each loaded bid is shown at most
     * once.
     */
    private var loadedBid: BidSuccess? = null
    /**
     * Teardown for whatever show built. destroy runs it and drops it.
     */
    private var onDestroy: (() -> Unit)? = null

    /**
     * Computed on first use from the subclass's config and reused for every log of this instance.
     * It is null when there is no format config.
     */
    private val sessionId by lazy { getAdFormatConfig()?.generateSessionId() }

    protected abstract fun createAdUnitConfiguration(): AdUnitConfiguration
    protected abstract fun isRewarded(): Boolean
    protected abstract fun getAdFormatConfig(): AdFormatConfig?
    protected abstract fun getAdNetworkConfig(): AdNetworkConfig?
    protected abstract fun getAdFormat(): String

    /** Loads the ad and passes the result to [callback] on the main thread. */
    fun load(loadParams: LoadParams = LoadParams(), callback: (InterstitialLoadResult) -> Unit) {
        // The main dispatcher makes the callback run on the main thread. Nothing here cancels this
        // scope, so the load keeps running after the caller goes away.
        CoroutineScope(Dispatchers.Main).launch {
            callback(load(loadParams))
        }
    }

    suspend fun load(loadParams: LoadParams = LoadParams()): InterstitialLoadResult = withContext(Dispatchers.IO) {
        // Start-up is awaited before injecting. If no component is set, nothing is injected, and
        // the first service access below throws.
        SolriviaMobile.awaitInit()
        Initialization.solriviaMobileComponent?.inject(this@BaseInterstitialAd)

        val credentialsResponse = CredentialsHolder.credentialsResponse
        val adNetworkConfig = getAdNetworkConfig()
        adNetworkConfig?.applyLoadTimeoutMs()

        val (width, height) = deviceDataService.getScreenVirtualWidthAndHeight()
        // The caller's options take priority over stored defaults. testMode and userId fall back
        // to the credentials and the stored user id only when LoadParams leaves them null. For
        // example, testMode false in LoadParams wins over true in the credentials.
        val bidParams = BidParams(
            adFormats = adFormats,
            isRewarded = isRewarded(),
            adSize = AdSize(width, height),
            bidFloor = loadParams.bidFloor,
            impTagId = loadParams.placementName,
            countryAlpha3 = credentialsResponse?.countryAlpha3,
            ip = credentialsResponse?.ip,
            publisherId = adNetworkConfig?.publisherId,
            privacyParams = loadParams.privacyParams?.toRequestPrivacyParams(),
            testMode = loadParams.testMode ?: credentialsResponse?.testMode,
            testCreativeId = loadParams.testCreativeId,
            userId = loadParams.userId ?: UserIdProvider.getUserId(activity),
            requestTimeoutMs = adNetworkConfig?.requestTimeoutMs,
            ext = adNetworkConfig?.openRtbExt,
        )

        // The cache is used only when useBidFloorCache is exactly 1. Null or any other value
        // passes false.
        when (val result = bidService.getBid(bidParams, credentialsResponse?.useBidFloorCache == 1)) {
            is BidSuccess -> {
                // A success without a winning bid is logged and reported the same way as a failed
                // bid.
                val winningBid = result.bidResponse.winningBid ?: run {
                    sendLog(result, SdkLog.Error(72414), eventType = 1, showErrorCode = -2)
                    return@withContext InterstitialLoadFailure("Winning bid is null")
                }
                // With no network config, the floor passed to the price check is null.
                val bidFloor = adNetworkConfig?.getBidFloorIncludingFee(loadParams.placementName)
                if (result.bidResponse.isActualPriceSatisfiesBidFloor(bidFloor)) {
                    // Only a bid that clears the floor is kept. A no-fill or a failure leaves any
                    // earlier loadedBid in place.
                    loadedBid = result
                    InterstitialLoadSuccess(ResponseData(winningBid.price))
                } else {
                    InterstitialLoadFailure("no fill")
                }
            }

            is BidFailure -> {
                sendLog(result, SdkLog.Error(72414), eventType = 1, showErrorCode = -2)
                InterstitialLoadFailure(result.error)
            }
        }
    }

    /** Shows the loaded ad full screen; call it on the main thread. Without a loaded ad, [onFailed] is told. */
    fun show() {
        // A second show without a new load lands here, because the bid is cleared just below.
        val bidResult = loadedBid ?: run {
            onFailed?.invoke("The ad is not loaded")
            return
        }
        // The bid is cleared before rendering, so after a display failure a new load is needed.
        loadedBid = null
        val adUnitConfiguration = createAdUnitConfiguration()
        val legacyBidResponse = bidResult.bidResponse.toLegacy(adUnitConfiguration)
        // The win notice goes out as soon as show starts, before the creative has loaded or
        // appeared.
        WinNotifier().notifyWin(legacyBidResponse)

        // Video bids go to a VideoView inside an InterstitialManager. Every other bid goes to an
        // AdViewManager.
        if (bidResult.bidResponse.isVideo) {
            val interstitialManager = InterstitialManager().apply { setOnClosed { onClosed?.invoke() } }
            val videoView = VideoView(activity, adUnitConfiguration).apply {
                setOnDisplayed { onShown(bidResult) }
                // On a load failure, the manager is torn down here before the caller is told.
                setOnLoadFailed {
                    interstitialManager.destroy()
                    onNotShown(bidResult, it)
                }
                setOnClickThroughOpened { onClicked?.invoke() }
                setVideoPlayerClick(true)
            }
            // Registered before anything is shown, so destroy can also tear down a display that is
            // still loading.
            onDestroy = {
                interstitialManager.destroy()
                videoView.destroy()
            }
            interstitialManager.show(activity, videoView)
            videoView.loadAd(adUnitConfiguration, legacyBidResponse)
        } else {
            // The FrameLayout parent is created fresh. The ad appears through showAsInterstitial
            // once the creative is ready.
            val adViewManager = AdViewManager(
                context = activity,
                parent = FrameLayout(activity),
                interstitialManager = InterstitialManager()
            )
            onDestroy = { adViewManager.destroy() }
            adViewManager.apply {
                // Display and the shown log wait for the creative to be ready, not for the load
                // call to return.
                setOnViewReadyForImmediateDisplay {
                    showAsInterstitial(activity)
                    onShown(bidResult)
                }
                setOnFailedToLoad { onNotShown(bidResult, it.toString()) }
                setOnCreativeClicked { onClicked?.invoke() }
                setOnCreativeInterstitialClosed { onClosed?.invoke() }
                // The load starts last, so callbacks fired while loading find every listener
                // already set.
                loadBidTransaction(adUnitConfiguration, legacyBidResponse)
            }
        }
    }

    /**
     * A second call finds nothing to tear down. The call also drops a bid that was loaded but
     * never shown.
     */
    fun destroy() {
        onDestroy?.invoke()
        onDestroy = null
        loadedBid = null
    }

    /**
     * Removes the cached responses for both formats, calls trackBUrl, and logs a visible show
     * before telling the caller.
     */
    private fun onShown(bidResult: BidSuccess) {
        responseCache.remove(adFormats)
        bidResult.bidResponse.trackBUrl()
        sendLog(bidResult, null, eventType = 50, showErrorCode = 0, isVisible = true)
        onDisplayed?.invoke()
    }

    /**
     * Clears the cache the same way as a successful show, but logs the reason with the same error
     * code used for load failures.
     */
    private fun onNotShown(bidResult: BidSuccess, reason: String) {
        responseCache.remove(adFormats)
        sendLog(bidResult, SdkLog.Error(72414, reason), eventType = 50, showErrorCode = 0)
        onFailed?.invoke(reason)
    }

    /**
     * Session id, IPs and user id come from the bid request that was sent, so each log matches the
     * request the exchange received.
     */
    private fun sendLog(bidResult: BidResult, error: SdkLog.Error?, eventType: Int, showErrorCode: Int, isVisible: Boolean? = null) {
        logService.send(
            SdkLog(
                error = error,
                eventType = eventType,
                showErrorCode = showErrorCode,
                isVisible = isVisible,
                type = getAdFormat(),
                sessionId = sessionId,
                ip = bidResult.bidRequest.device?.ip,
                ipv6 = bidResult.bidRequest.device?.ipv6,
                userId = bidResult.bidRequest.user?.id,
            )
        )
    }
}
