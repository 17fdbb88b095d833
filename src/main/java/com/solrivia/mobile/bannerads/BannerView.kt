/*
 * Requests a banner bid, checks the winning price against the configured floor, and shows the
 * creative inside this FrameLayout as an HTML or video child view. It also reports display, click,
 * close and failure events to the caller's callbacks and sends SDK logs. The suspend `load` waits
 * for SDK init, injects the services, builds `BidParams` and calls `BidService`. On an accepted
 * bid it hands off to `onLoad`, which converts the response, notifies the win and picks a display
 * path. Each display path stores the cleanup that `destroy` later runs. The injected services are
 * only set once `load` has run, so members that read them depend on at least one earlier load.
 */
package com.solrivia.mobile.bannerads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.AdSize
import com.solrivia.bidservice.BidParams
import com.solrivia.bidservice.BidService
import com.solrivia.bidservice.ResponseCache
import com.solrivia.bidservice.openrtb.BidFailure
import com.solrivia.bidservice.openrtb.BidResult
import com.solrivia.bidservice.openrtb.BidSuccess
import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.credentials.LogService
import com.solrivia.credentials.SdkLog
import com.solrivia.credentials.SessionLoggerService
import com.solrivia.ktx.dpToPx
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.ResponseData
import com.solrivia.mobile.UserIdProvider
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.events.WinNotifier
import com.solrivia.mobile.legacy.api.exceptions.AdException
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration
import com.solrivia.mobile.legacy.converters.toLegacy
import com.solrivia.mobile.legacy.rendering.bidding.data.bid.BidResponse as LegacyBidResponse
import com.solrivia.mobile.legacy.rendering.utils.broadcast.local.EventForwardingLocalBroadcastReceiver
import com.solrivia.mobile.legacy.rendering.views.interstitial.InterstitialManager
import com.solrivia.mobile.views.AdViewManager
import com.solrivia.mobile.views.VideoView
import com.solrivia.mobile.getBidFloorIncludingFee
import com.solrivia.mobile.isActualPriceSatisfiesBidFloor
import com.solrivia.mobile.trackBUrl
import com.solrivia.serialization.json.DefaultJson

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Class of Bannerease that will show banner ads
 */
class BannerView : FrameLayout {
    companion object {
        /**
         * Sent as the `type` field in the not-loaded, not-shown and shown logs built below.
         */
        private const val BANNER_TYPE = "banner"
    }

    /**
     * Inner variable and properties
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * The lazy value is computed once, on the first log call, and is then kept for the life of the
     * view. If the credentials or banner format config are absent at that moment, it stays null
     * even if they appear later.
     */
    private val sessionId by lazy {
        CredentialsHolder.credentialsResponse
            ?.bannerAdFormatConfig
            ?.generateSessionId()
    }

    /**
     * Injected variables
     */
    @Inject
    lateinit var bidService: BidService

    /**
     * This and the other `lateinit` services are set by the `inject` call inside `load`. Reading
     * any of them before that throws `UninitializedPropertyAccessException`.
     */
    @Inject
    lateinit var responseCache: ResponseCache

    @Inject
    lateinit var logService: LogService

    @Inject
    lateinit var sessionLoggerService: SessionLoggerService

    /**
     * Settable variables
     */
    internal var adUnitConfiguration: AdUnitConfiguration =
        AdUnitConfiguration.createBannerAdUnitConfiguration()

    /**
     * Used both as the formats in the bid request and as the key passed to `responseCache.remove`
     * after a creative is shown or fails.
     */
    private val adFormats: List<AdFormat> = listOf(AdFormat.BANNER)

    /**
     * Called from the renderer callbacks registered in `displayHtmlAd` and `displayVideoAd`, not
     * from `load`. `onFailed` receives the exception or error text.
     */
    var onFailed: ((String) -> Unit)? = null
    var onDisplayed: (() -> Unit)? = null
    var onClosed: (() -> Unit)? = null
    var onClicked: (() -> Unit)? = null
    /**
     * Holds the release action of the most recently created renderer. Each display path overwrites
     * it.
     */
    private var onDestroy: (() -> Unit)? = null
    /**
     * The close-event receiver registered by the HTML path, kept here so it can be unregistered
     * later.
     */
    private var closeReceiver: EventForwardingLocalBroadcastReceiver? = null

    /**
     * Standard View constructors, which let the banner be created in code or inflated from XML.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Destroys the view and any relative resources
     */
    fun destroy() {
        // The release action is cleared after it runs, and so is the receiver after it is
        // unregistered, so a second `destroy` call does nothing.
        onDestroy?.invoke()
        onDestroy = null
        closeReceiver?.let { context.unregisterReceiver(it) }
        closeReceiver = null
    }

    /**
     * Pause session
     */
    fun pause() {
        // The logger is only injected by `load`, so pausing before the first load is a no-op
        // instead of a crash. `resume` uses the same guard.
        if (::sessionLoggerService.isInitialized) {
            sessionLoggerService.pauseSession()
        }
    }

    /**
     * Resume session
     */
    fun resume() {
        if (::sessionLoggerService.isInitialized) {
            sessionLoggerService.resumeSession()
        }
    }

    /**
     * Loads the banner ad and passes the result to [callback]
     */
    fun load(
        bannerSize: BannerSize = BannerSize.BANNER_320x50,
        loadParams: LoadParams = LoadParams(),
        callback: (BannerLoadResult) -> Unit
    ) {
        // The callback is launched on the main dispatcher, so it can touch views. The suspend
        // overload does its own switch to IO.
        CoroutineScope(Dispatchers.Main).launch {
            callback(load(bannerSize, loadParams))
        }
    }

    /**
     * Requests for ad.
     * Initializes sdk with default configuration if not initialized
     * Returns [BannerLoadResult]
     * Test params from [loadParams] override the configured ones if they are not null
     * Also sets an ad view on itself
     */
    suspend fun load(
        bannerSize: BannerSize = BannerSize.BANNER_320x50,
        loadParams: LoadParams = LoadParams()
    ): BannerLoadResult = withContext(Dispatchers.IO) {
        // Init must finish, and injection must run, before `bidService` is read further down.
        SolriviaMobile.awaitInit()
        Initialization.solriviaMobileComponent?.inject(this@BannerView)

        val credentialsResponse = CredentialsHolder.credentialsResponse

        credentialsResponse?.bannerConfig?.applyLoadTimeoutMs()

        val adSize = AdSize(bannerSize.width, bannerSize.height)

        // Explicit values from `loadParams` take priority through `?:`. For example, a null
        // `testMode` falls back to the credentials' `testMode`, and a null `userId` falls back to
        // `UserIdProvider`.
        val bidParams = BidParams(
            adFormats = adFormats,
            adSize = adSize,
            bidFloor = loadParams.bidFloor,
            impTagId = loadParams.placementName,
            countryAlpha3 = credentialsResponse?.countryAlpha3,
            ip = credentialsResponse?.ip,
            publisherId = credentialsResponse?.bannerConfig?.publisherId,
            privacyParams = loadParams.privacyParams?.toRequestPrivacyParams(),
            testMode = loadParams.testMode ?: credentialsResponse?.testMode,
            testCreativeId = loadParams.testCreativeId,
            userId = loadParams.userId ?: UserIdProvider.getUserId(context),
            requestTimeoutMs = credentialsResponse?.bannerConfig?.requestTimeoutMs,
            ext = credentialsResponse?.bannerConfig?.openRtbExt
        )

        // The cache flag is true only when `useBidFloorCache` equals 1. Any other value, including
        // a missing credentials response, passes false.
        when (
            val result =
                bidService.getBid(bidParams,  credentialsResponse?.useBidFloorCache == 1)
        ) {
            is BidSuccess -> {
                // A successful response with no winning bid counts as not loaded: it is logged and
                // returned as a failure.
                result.bidResponse.winningBid ?: run {
                    sendLogNotLoaded(result)
                    return@withContext BannerLoadFailure(reason = "Winning bid is null")
                }

                // The floor is null when there is no banner config. A price that fails the check
                // becomes "no fill", and no log is sent for it.
                val bidFloor = credentialsResponse?.bannerConfig?.let {
                    it.getBidFloorIncludingFee(loadParams.placementName) }
                val actualPriceSatisfiesBidFloor = result.bidResponse.isActualPriceSatisfiesBidFloor(
                    bidFloor = bidFloor
                )

                if (actualPriceSatisfiesBidFloor) {
                    // `onLoad` only launches a coroutine and returns its Job, so success is
                    // returned before the creative appears. The display outcome arrives later
                    // through `onDisplayed` or `onFailed`.
                    withContext(Dispatchers.Main) { onLoad(bidParams, result) }

                    BannerLoadSuccess(
                        ResponseData(result.bidResponse.winningBid?.price)
                    )
                } else {
                    BannerLoadFailure(reason = "no fill")
                }
            }
            is BidFailure -> {
                sendLogNotLoaded(result)
                BannerLoadFailure(reason = result.error)
            }
        }
    }

    /**
     * Notifies the win and displays the loaded ad
     */
    internal fun onLoad(bidParams: BidParams, bidResult: BidSuccess) = coroutineScope.launch {
        // Each load gets a fresh configuration. The conversion, the renderer and the close
        // receiver below all read this instance.
        adUnitConfiguration = AdUnitConfiguration.createBannerAdUnitConfiguration()

        val bidResponse = bidResult.bidResponse
        val winNotify = WinNotifier()
        // Conversion, win notification and display run on the main thread because the display
        // paths create and attach views. The win is notified before the display is attempted, so
        // it is sent even if display then throws.
        withContext(Dispatchers.Main) {
            val legacyAdResponse = bidResponse.toLegacy(adUnitConfiguration)

            winNotify.notifyWin(legacyAdResponse)

            try {
                if (bidResponse.isVideo) {
                    displayVideoAd(bidParams, bidResult, legacyAdResponse)
                } else {
                    displayHtmlAd(bidParams, bidResult, legacyAdResponse)
                }
            } catch (e: Throwable) {
                // Any exception from either display path, including `AdException`, is turned into
                // the `onFailed` text instead of escaping the coroutine.
                onFailed?.invoke(e.toString())
            }
        }
    }

    /**
     * Sets input ad view on this view
     */
    private fun showAdView(bidParams: BidParams, bidResult: BidSuccess, adView: View) {
        // Without a winning bid nothing is attached. Otherwise the previous creative is removed,
        // so the view holds only one ad.
        val winningBid = bidResult.bidResponse.winningBid ?: return
        this.removeAllViews()

        // The bid's own size wins over the requested size. For example, a request of 320x50 with a
        // bid height of 250 gives 320 by 250 dp, both converted to pixels. A missing width becomes
        // MATCH_PARENT and a missing height becomes WRAP_CONTENT.
        val width = winningBid.width ?: bidParams.adSize?.width
        val adViewWidth = width?.getDpAsPx()?.toInt() ?: ViewGroup.LayoutParams.MATCH_PARENT

        val height = winningBid.height ?: bidParams.adSize?.height
        val adViewHeight = height?.getDpAsPx()?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT

        this.addView(adView, adViewWidth, adViewHeight)
    }

    /**
     * Shows HTML ad
     */
    @Throws(AdException::class)
    internal fun displayHtmlAd(
        bidParams: BidParams,
        bidResult: BidSuccess,
        bidResponse: LegacyBidResponse
    ) {
        val adView = this
        val adViewManager =
            AdViewManager(
                context = adView.context,
                parent = adView,
                interstitialManager = InterstitialManager()
            ).apply {
                // The HTML creative is attached only once the manager reports it ready. Then the
                // cached response is dropped, the shown log is scheduled and the caller is
                // notified.
                setOnViewReadyForImmediateDisplay {
                    responseCache.remove(adFormats)
                    showAdView(bidParams, bidResult, it)
                    logShown(bidResult)
                    onDisplayed?.invoke()
                }

                // On a load failure the response leaves the cache too, and the not-shown log
                // carries the whole response.
                setOnFailedToLoad { exception ->
                    responseCache.remove(adFormats)
                    sendLogNotShown(bidResult)
                    onFailed?.invoke(exception.toString())
                }

                setOnCreativeClicked {
                    onClicked?.invoke()
                }

                setOnCreativeInterstitialClosed {
                    onClosed?.invoke()
                }

                // Loading starts only after every callback is registered.
                loadBidTransaction(adUnitConfiguration, bidResponse)
            }

        val broadcastId = adUnitConfiguration.broadcastId

        // Listens for broadcasts tagged with this load's `broadcastId`. The browser-close action
        // is the only one mapped, and it becomes `onClosed`.
        val receiver = EventForwardingLocalBroadcastReceiver(
            broadcastId,
            EventForwardingLocalBroadcastReceiver.EventForwardingBroadcastListener {
                when (it) {
                    "com.solrivia.mobile.legacy.rendering.browser.close" -> {
                        onClosed?.invoke()
                    }
                }
            }
        )
        // Any earlier receiver is unregistered before the new one is stored, so only the latest is
        // kept.
        closeReceiver?.let { context.unregisterReceiver(it) }
        receiver.register(context, receiver)
        closeReceiver = receiver

        onDestroy = {
            adViewManager.destroy()
        }
    }

    /**
     * Shows video ad
     */
    @Throws(AdException::class)
    internal fun displayVideoAd(
        bidParams: BidParams,
        bidResult: BidSuccess,
        bidResponse: LegacyBidResponse
    ) {
        // Unlike the HTML path, the video view is attached right away by `showAdView`, and
        // `onDisplayed` fires later from the player's own callback.
        val videoView = VideoView(context, adUnitConfiguration).apply {
            setOnDisplayed {
                responseCache.remove(adFormats)
                logShown(bidResult)
                onDisplayed?.invoke()
            }

            setOnLoadFailed {
                responseCache.remove(adFormats)
                sendLogNotShown(bidResult)
                onFailed?.invoke(it)
            }

            setOnClickThroughOpened {
                onClicked?.invoke()
            }

            setOnClickThroughClosed {
                onClosed?.invoke()
            }

            setVideoPlayerClick(true)

            loadAd(adUnitConfiguration, bidResponse)
        }

        showAdView(bidParams, bidResult, videoView)

        // Replaces the release action with this player's `destroy`.
        onDestroy = {
            videoView.destroy()
        }
    }

    /**
     * Sends not loaded log
     */
    private fun sendLogNotLoaded(bidResult: BidResult) {
        // Used for a bid failure and for a success with no winning bid. IP, IPv6 and user id come
        // from the request that was actually sent.
        logService.send(
            SdkLog(
                SdkLog.Error(
                    code = 72414
                ),
                eventType = 1,
                showErrorCode = -2,
                type = BANNER_TYPE,
                sessionId = sessionId,
                ip = bidResult.bidRequest.device?.ip,
                ipv6 = bidResult.bidRequest.device?.ipv6,
                userId = bidResult.bidRequest.user?.id,
            )
        )
    }

    /**
     * Sent when a creative fails after a successful load. It shares `eventType` 50 with the shown
     * log but carries an error with the serialized `BidResponse` as its message.
     */
    private fun sendLogNotShown(bidResult: BidSuccess) {
        logService.send(
            SdkLog(
                SdkLog.Error(
                    code = 72414,
                    message = DefaultJson.encodeToString(BidResponse.serializer(), bidResult.bidResponse)
                ),
                eventType = 50,
                showErrorCode = 0,
                type = BANNER_TYPE,
                sessionId = sessionId,
                ip = bidResult.bidRequest.device?.ip,
                ipv6 = bidResult.bidRequest.device?.ipv6,
                userId = bidResult.bidRequest.user?.id,
            )
        )
    }

    /**
     * A no-op placeholder that keeps the field non-null until `logShown` replaces it.
     */
    @Suppress("ObjectLiteralToLambda")
    private var onAttachStateChangeListener: View.OnAttachStateChangeListener =
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // No action needed
            }

            override fun onViewDetachedFromWindow(view: View) {
                // No action needed
            }
        }

    /**
     * The shown event is sent at most once per call. If the view is already attached it is sent
     * now; otherwise the new listener removes itself on the first attach and sends it then.
     */
    private fun logShown(bidResult: BidSuccess) {
        // The 'shown' event is tracked once the view is attached to a window
        onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                removeOnAttachStateChangeListener(onAttachStateChangeListener)
                sendLogShown(bidResult)
            }

            override fun onViewDetachedFromWindow(view: View) {
                // No action needed
            }
        }
        if (isAttachedToWindow) {
            removeOnAttachStateChangeListener(onAttachStateChangeListener)
            sendLogShown(bidResult)
        } else {
            addOnAttachStateChangeListener(onAttachStateChangeListener)
        }
    }

    private fun sendLogShown(bidResult: BidSuccess) {
        // Fires the response's tracking URL before the visible log is sent.
        bidResult.bidResponse.trackBUrl()

        logService.send(
            SdkLog(
                eventType = 50,
                showErrorCode = 0,
                isVisible = true,
                type = BANNER_TYPE,
                sessionId = sessionId,
                ip = bidResult.bidRequest.device?.ip,
                ipv6 = bidResult.bidRequest.device?.ipv6,
                userId = bidResult.bidRequest.user?.id,
            )
        )
    }

    /**
     * Converts a dp value to pixels using this view's context, for the sizes in `showAdView`.
     */
    private fun Number.getDpAsPx(): Float = this.dpToPx(context)

}
