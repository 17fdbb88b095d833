/*
 * Loads one native ad as a View-based result on the IO dispatcher, after waiting for SDK
 * initialization and injecting its dependencies. The request goes to NativeAdService, with a user
 * id filled in when the caller gave none. A success becomes a NativeAdSuccess that carries the
 * winning bid's price and a NativeAdItem. A failure is logged and returned as a NativeAdFailure.
 */
package com.solrivia.mobile.nativeads

import android.content.Context
import android.view.View
import com.solrivia.bidservice.BidService
import com.solrivia.bidservice.ResponseCache
import com.solrivia.credentials.LogService
import com.solrivia.credentials.SdkLog
import com.solrivia.mobile.SolriviaMobile
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.LoadParams
import com.solrivia.mobile.ResponseData
import com.solrivia.mobile.UserIdProvider
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NativeAd(context: Context) : NativeAdLoader<View> {

    @Inject
    lateinit var bidService: BidService

    @Inject
    lateinit var logService: LogService

    @Inject
    lateinit var responseCache: ResponseCache

    /**
     * Held weakly so the loader does not keep the Context alive. Once the Context is collected, no
     * user id is looked up.
     */
    private val contextRef = WeakReference<Context>(context)

    /**
     * Lazy, so bidService is read only on first use, which load reaches after the injection step.
     * Reading it any earlier would throw for an uninitialized lateinit.
     */
    private val nativeAdService: NativeAdService by lazy {
        NativeAdService(bidService, CredentialsHolder)
    }

    /**
     * Computed once, on the first failure log. It is null when no credentials response or no
     * format config is held.
     */
    private val sessionId: String? by lazy {
        CredentialsHolder.credentialsResponse?.nativeAdFormatConfig?.generateSessionId()
    }

    override fun load(loadParams: LoadParams, callback: (NativeAdResult<View>) -> Unit) {
        // The suspend overload computes the result on IO, and the callback then runs on the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch { callback.invoke(load(loadParams)) }
    }

    override suspend fun load(loadParams: LoadParams): NativeAdResult<View> = withContext(Dispatchers.IO) {
        SolriviaMobile.awaitInit()
        Initialization.solriviaMobileComponent?.inject(this@NativeAd)

        when (val nativeAdServiceResult = nativeAdService.load(
            loadParams = loadParams.copy(
                userId = loadParams.userId ?: contextRef.get()?.let {
                    UserIdProvider.getUserId(it)
                }
            )
        )) {
            is NativeAdServiceSuccess -> {
                NativeAdSuccess(
                    responseData = ResponseData(
                        price = nativeAdServiceResult.bidResponse.winningBid?.price
                    ),
                    nativeAdItem = NativeAdItem(
                        loadParams = nativeAdServiceResult.loadParams,
                        nativeAdData = nativeAdServiceResult.nativeAdData,
                        visibilityDetectorBuilder = AndroidVisibilityDetector.Builder(),
                        responseCache = responseCache
                    )
                )
            }

            is NativeAdServiceFailure -> {
                logService.send(
                    SdkLog(
                        error = SdkLog.Error(72414),
                        eventType = 1,
                        showErrorCode = -2,
                        type = "native",
                        sessionId = sessionId
                    )
                )
                NativeAdFailure(nativeAdServiceResult.error)
            }
        }
    }
}
