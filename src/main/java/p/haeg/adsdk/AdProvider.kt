package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

/** What an ad's processors need: its event bus, scope, network, format and the activities that show it. */
class AdProviderParams(
    val listenerDelegate: Any?,
    val scope: CoroutineScope?,
    val sdk: AdSdk,
    val activitiesName: List<String>,
    val adFormat: AdFormat,
    val mediatorSdk: Any?,
    val adUnitId: Any?,
    val playerMuter: PlayerMuter? = null,
    val myAdRequest: AdRequest? = null
)

/**
 * Registers an ad's per-ad processors (expandable banners, the view inspector) on its event bus, and
 * stops them when the ad is released.
 */
class AdProvider(val providerParams: AdProviderParams) {
    private val processors = mutableListOf<AdEventProcessor>()

    fun start() {
        val bus = providerParams.listenerDelegate as? EventBus ?: return
        val scope = providerParams.scope ?: AppGlobals.scope()
        listOf(
            ExpandController(scope, providerParams.adFormat),
            AdViewInspector(scope, bus, providerParams.activitiesName, providerParams.playerMuter, providerParams.adFormat)
        ).forEach { candidate ->
            candidate.create { bus.unsubscribeAll(candidate.eventsData) }?.let { processor ->
                bus.subscribeAll(processor.eventsData)
                processors.add(processor)
            }
        }
    }

    fun stop() {
        processors.forEach { it.stop() }
        processors.clear()
    }
}
