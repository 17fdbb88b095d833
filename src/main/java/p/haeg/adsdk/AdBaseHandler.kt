package p.haeg.adsdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Takes values out of an ad's params and hands back the params with them. */
interface AdDataHandler {
    fun enrichData(params: AdParams, dataEnricherCallback: EnrichedParamsListener)
}

/** Runs enrichment on its dispatcher. */
open class AdBaseHandler(private val dispatcher: CoroutineDispatcher) {
    /**
     * Copies the params, adds the value of each source (nulls skipped) under its content type, and
     * hands the copy to the callback.
     */
    fun enrichWith(
        params: AdParams,
        callback: EnrichedParamsListener,
        vararg sources: Pair<AdContentType, () -> String?>
    ) {
        CoroutineScope(dispatcher).launch {
            val enriched = AdParams(params)
            sources.forEach { (type, source) ->
                safeRun(source)?.let { enriched.enriched[type] = it }
            }
            callback.onParamsEnriched(enriched)
        }
    }

    /** The block's value, or null when it throws. */
    fun <T> safeRun(block: () -> T): T? = BackgroundRunner.runSafely(block)
}
