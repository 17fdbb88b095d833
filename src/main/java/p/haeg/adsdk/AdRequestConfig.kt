package p.haeg.adsdk

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdDataType
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/** How an ad of one network and format is looked at: its data type, cache key and dispatchers. */
class AdRequestConfig(
    val sdk: AdSdk,
    val adFormat: AdFormat,
    val adDataType: AdDataType,
    val userScope: CoroutineScope?,
    val adCacheType: AdCacheType,
    val dispatcher: CoroutineDispatcher,
    val mainDispatcher: CoroutineDispatcher,
    val className: String,
    val playerConfigOwner: PlayerConfigOwner,
    val extra: Any? = null
)

/** A request config with the network's config holder. */
class AdRequest(val holder: MyTargetAdHolder?, val config: AdRequestConfig)

/** How a poller waits for something to appear. */
class PollerConfig(
    val initialDelayMS: Long,
    val timeoutMS: Long,
    val delayMultiplier: Double,
    val scope: CoroutineScope,
    val scopeName: String,
    val wrapperName: String
)

/** Options of an adapter's setup; none are set yet. */
class AdNetworkInitOptions
