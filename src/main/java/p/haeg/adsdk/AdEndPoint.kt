package p.haeg.adsdk

/**
 * A server endpoint of the SDK. [execute] runs its request off the caller's thread; the outcome goes
 * to [listener].
 */
abstract class AdEndPoint<T>(
    val params: AdParams,
    private val responseClass: Class<T>,
    var listener: EndPointCallback<T>?
) {
    abstract fun createRequest(): EndPointRequest<T>

    open fun isCacheable(): Boolean = false

    open fun getResponseClass(): Class<T>? = responseClass

    open fun getParser(): ((String) -> T)? = null

    /** Logs a failed request, and whether a stored copy of its data is there to fall back on. */
    fun reportError(tag: String, existsKey: String, code: Int, message: String?) {
        val stored = BackgroundRunner.runSafely { LocalStorage.getInstance().getBoolean(existsKey, false) } ?: false
        ErrorLogger.logError("$tag request failed: $code $message (stored copy: $stored)")
    }

    fun execute() {
        BackgroundRunner.run { createRequest().execute(getParser(), isCacheable()) }
    }

    companion object {
        /**
         * The config host: the system property "adsentry.config.host" (e.g. "http://127.0.0.1:8080")
         * points it elsewhere; by default it is the SDK's CDN.
         */
        @JvmStatic
        fun configHost(): String = System.getProperty("adsentry.config.host", "https://cdn.adsentry.example")
    }
}
