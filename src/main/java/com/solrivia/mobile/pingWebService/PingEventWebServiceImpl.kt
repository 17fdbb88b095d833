/*
 * Performs the ping as a Ktor GET against one of two endpoints, chosen by the ipv4 flag and passed
 * through withServerSetting, and turns the outcome into a WebServiceResult. A 200 response body is
 * parsed into PingEventResponse and wrapped as a success. Any other status, or any thrown error,
 * becomes a failure. Cancellation is logged and rethrown instead.
 */
package com.solrivia.mobile.pingWebService

import com.solrivia.credentials.WebServiceError
import com.solrivia.credentials.WebServiceFailure
import com.solrivia.credentials.WebServiceResult
import com.solrivia.credentials.WebServiceSuccess
import com.solrivia.ktx.withServerSetting
import com.solrivia.mobile.legacy.LogUtil
import com.solrivia.mobile.pingWebService.response.PingEventResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import javax.inject.Inject

class PingEventWebServiceImpl @Inject constructor(
    private val httpClient: HttpClient
) : PingEventWebService {

    companion object {
        private const val PING_V4_URL = "https://ping4.sdk-host.example/json"
        private const val PING_V6_URL = "https://ping6.sdk-host.example/json"
    }

    override suspend fun pingEvent(ipv4: Boolean): WebServiceResult<PingEventResponse> {
        return try {
            val statement: HttpStatement = httpClient.prepareGet {
                url((if (ipv4) PING_V4_URL else PING_V6_URL).withServerSetting())
            }

            val response: HttpResponse = statement.execute()

            // Extrai de maneira segura o status sem consumir o stream ainda
            if (response.status != HttpStatusCode.OK) {
                // Only 200 counts as success, so a 204 or 404 becomes a failure whose message
                // carries just the code, such as "HTTP status: 404".
                return WebServiceFailure(
                    WebServiceError(
                        message = "HTTP status: ${response.status.value}"
                    )
                )
            }

            // A body that cannot be parsed throws here and ends up in the Throwable branch as a
            // failure.
            val data = response.body<PingEventResponse>()
            WebServiceSuccess(data)
        } catch (e: CancellationException) {
            LogUtil.error("Ping", e.message ?: "")
            throw e
        } catch (e: Throwable) {
            LogUtil.error("Ping", e.message ?: "")
            // This failure carries the exception but sets no message.
            WebServiceFailure(
                WebServiceError(
                    exception = e
                )
            )
        }
    }
}
