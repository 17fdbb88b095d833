/*
 * Posts an event request as JSON through the injected Ktor client and wraps the outcome in a
 * WebServiceResult. Only status 200 gives success with the decoded body. Any other status, or any
 * thrown error, including a body decoding error, becomes a failure. Coroutine cancellation is
 * rethrown.
 */
package com.solrivia.mobile.eventService.sendEventService

import com.solrivia.credentials.WebServiceError
import com.solrivia.ktx.withServerSetting
import com.solrivia.credentials.WebServiceFailure
import com.solrivia.credentials.WebServiceResult
import com.solrivia.credentials.WebServiceSuccess
import com.solrivia.mobile.eventService.request.SendEventRequest
import com.solrivia.mobile.eventService.response.SendEventResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import java.util.concurrent.CancellationException

import javax.inject.Inject

internal class SendEventServiceImpl @Inject constructor(
    private val httpClient: HttpClient,
) : SendEventService {
    companion object {
        private const val URL = "https://events.example/sdk"
    }

    override suspend fun sendEvent(sendEvent: SendEventRequest?): WebServiceResult<SendEventResponse> = try {
        val response: HttpResponse = httpClient.post(URL.withServerSetting()) {
            contentType(ContentType.Application.Json)
            setBody(sendEvent)
        }
        // Other 2xx codes, such as 204, also take the failure branch, with the message "http
        // status: 204".
        if (response.status == HttpStatusCode.OK) {
            WebServiceSuccess(
                response.body<SendEventResponse>()
            )
        } else {
            WebServiceFailure(
                WebServiceError(message = "http status: ${response.status.value}")
            )
        }
    } catch (c: CancellationException) {
        // Rethrowing lets cancellation of the calling coroutine stop it instead of being reported
        // as a failure. This catch must stay before the Throwable catch.
        throw c
    } catch (t: Throwable) {
        WebServiceFailure(WebServiceError(exception = t))
    }
}
