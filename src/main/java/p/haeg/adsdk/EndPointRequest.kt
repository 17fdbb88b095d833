package p.haeg.adsdk

import java.net.HttpURLConnection
import java.net.URL

/** One HTTP request of an endpoint, and where its outcome goes. */
class EndPointRequest<T>(
    private val method: HttpMethod,
    private val url: String,
    private val callback: ResponseCallback<T>
) {
    /**
     * Runs the request on the calling thread. A 2xx answer goes to onSuccess with its body, parsed when
     * a parser is given; any other answer, or no answer, to onFailure (code -1 when nothing came back).
     */
    @Suppress("UNCHECKED_CAST")
    fun execute(parser: ((String) -> T)?, useCaches: Boolean) {
        val connection = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method.name
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                this.useCaches = useCaches
            }
        } catch (e: Exception) {
            callback.onFailure(url, -1, e.toString())
            return
        }
        try {
            val code = connection.responseCode
            if (code in 200..299) {
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                callback.onSuccess(url, body, parser?.invoke(body) ?: body as T)
            } else {
                callback.onFailure(url, code, connection.responseMessage.orEmpty())
            }
        } catch (e: Exception) {
            callback.onFailure(url, -1, e.toString())
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 15_000
    }
}
