package com.solrivia.credentials

import com.solrivia.ktx.withServerSetting
import com.solrivia.mobile.legacy.rendering.networking.BaseNetworkTask
import com.solrivia.mobile.legacy.rendering.networking.ResponseHandler
import com.solrivia.mobile.legacy.rendering.networking.tracking.ServerConnection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Default implementation of the SdkLogWebService interface that handles the process of sending
 * SdkLog objects to a remote server via HTTP requests.
 *
 * Sends directly without pre-validating connectivity.
 * If the send fails, LogService persists the logs locally.
 *
 * @param httpClient The Ktor HttpClient used for making HTTP requests.
 * @param sdkConfigProvider Provides SDK configuration needed for building the request URL.
 */
class DefaultSdkLogWebService(
    private val httpClient: HttpClient,
    private val sdkConfigProvider: SdkConfigProvider
) : SdkLogWebService {

    /**
     * Sends SDK logs to the remote server.
     *
     * Fires the logs as a Solrivia event and uploads them to the stat endpoint.
     * If the upload fails, the failure propagates to LogService which persists the logs locally.
     *
     * @param logs The list of SdkLog objects to be sent.
     * @return [WebServiceSuccess] with the response body if the upload succeeds,
     *         or [WebServiceFailure] with error details if it fails.
     */
    override suspend fun sendLogs(logs: List<SdkLog>): WebServiceResult<String?> {
        // Fired before the upload and on every call; its callbacks ignore every outcome, so it
        // never changes the returned result.
        sendToSolrivia(logs)

        val config = sdkConfigProvider.get()
        // Rebuilt on each call so the query reflects the current config values.
        val url = "https://rotator.sdk-stats.example/sdk/v4/stat?platform=".withServerSetting() + config.platform +
                "&version=" + config.version +
                "&bundle=" + config.bundle +
                "&adid=" + config.adId
        return try {
            val response = httpClient.put(url) {
                contentType(ContentType.Application.Json)
                setBody(logs)
            }
            // Only 200 counts as success; any other status, including other 2xx codes, is a
            // failure, which makes LogService save the logs again.
            if (response.status == HttpStatusCode.OK) {
                WebServiceSuccess(response.body<String>())
            } else {
                WebServiceFailure(
                    error = WebServiceError(
                        message = "http status: ${response.status.value}"
                    )
                )
            }
        } catch (e: Throwable) {
            // Any thrown error becomes a failure result instead of escaping to LogService.
            WebServiceFailure(error = WebServiceError(exception = e))
        }
    }

    /**
     * Fire-and-forget: the handler discards errors and responses.
     */
    private fun sendToSolrivia(logs: List<SdkLog>) {
        val jsonString = SdkLog.toSolriviaJsonString(logs)
        ServerConnection.fireSolriviaEvent(jsonString, object : ResponseHandler {
            override fun onError(msg: String, responseTime: Long) {}
            override fun onErrorWithException(e: Exception, responseTime: Long) {}
            override fun onResponse(response: BaseNetworkTask.GetUrlResult) {}
        })
    }
}
