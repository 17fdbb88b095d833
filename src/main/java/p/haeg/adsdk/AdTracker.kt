package p.haeg.adsdk

/** Follows a shown ad and reads its creative id. */
interface AdTracker {
    fun extractAdId(source: Any?): String?
}
