package p.haeg.adsdk

/** Debug log of ad content, written only in debug mode. */
object AdLogger {
    fun log(message: String?) {
        if (AdVerificationHelper.debug.isEnabled()) {
            ErrorLogger.debug(message.orEmpty())
        }
    }
}
