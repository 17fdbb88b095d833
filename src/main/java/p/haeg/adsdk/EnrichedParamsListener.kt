package p.haeg.adsdk

/**
 * Interface Name: EnrichedParamsListener
 *
 * Interface Usage:
 * Receives the enriched ad parameters.
 */

fun interface EnrichedParamsListener {
    /**
     * Called once the params have been enriched.
     */
    fun onParamsEnriched(enrichedParams: AdParams)
}
