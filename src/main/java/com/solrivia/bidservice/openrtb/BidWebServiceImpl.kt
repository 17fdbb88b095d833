/*
 * Posts a BidRequest as JSON to the configured URL after withServerSetting is applied, and maps
 * the reply to a BidResult. A 204 status becomes a "No fill" failure, any other non-200 status
 * becomes a status failure, and a 200 is decoded into BidSuccess. Thrown errors become failures
 * too, except coroutine cancellation. After the call, the elapsed time, the response id and an
 * error flag are logged through LogService, using the raw url.
 */
package com.solrivia.bidservice.openrtb

import com.solrivia.bidservice.openrtb.request.BidRequest
import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.ktx.withServerSetting
import com.solrivia.mobile.logservice.LogEvent
import com.solrivia.mobile.logservice.LogService
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

class BidWebServiceImpl(
    private val url: String = DEFAULT_BID_URL,
    private val httpClient: HttpClient,
    private val logService: LogService,
) : BidWebService {

    companion object {
        const val DEFAULT_BID_URL = "https://ortb.adexchange.example/bid"
    }

    override suspend fun getBid(
        bidRequest: BidRequest,
        tMax: Long?,
    ): BidResult {
        // A null tMax gives 3000 ms for connect, request and socket timeouts alike, whereas tMax =
        // 500 gives 500 for all three.
        val timeoutMillis = tMax ?: BidWebService.DEFAULT_TIMEOUT_MILLIS
        val sendTimestamp = System.currentTimeMillis()
        val result = try {
            val response = httpClient.post {
                url(this@BidWebServiceImpl.url.withServerSetting())
                timeout {
                    connectTimeoutMillis = timeoutMillis
                    requestTimeoutMillis = timeoutMillis
                    socketTimeoutMillis = timeoutMillis
                }
                contentType(ContentType.Application.Json)
                setBody<BidRequest>(bidRequest)
            }

            when {
                // NoContent is checked first, since it is also not OK and would otherwise be
                // reported as an HTTP error.
                response.status == HttpStatusCode.NoContent -> BidFailure(bidRequest, "No fill")
                response.status != HttpStatusCode.OK -> BidFailure(bidRequest, "Error: http status: ${response.status.value}")
                else -> {
                    // A decoding failure here is caught below and turns into a BidFailure carrying
                    // the exception message.
                    val bidResponse = response.body<BidResponse>()
                    BidSuccess(bidRequest, bidResponse)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops; the Throwable catch below
            // would otherwise swallow it as a failure.
            throw e
        } catch (e: Throwable) {
            BidFailure(bidRequest, e.message ?: "Request failed")
        }

        val responseTimestamp = System.currentTimeMillis()
        val responseTimeMillis = responseTimestamp - sendTimestamp
        // A success without a response id is logged with "unknown", while failures log a null id.
        val requestId = when (result) {
            is BidSuccess -> result.bidResponse.id ?: "unknown"
            is BidFailure -> null
        }

        // The error flag is 1 for any failure and also for a success whose id was missing, for
        // example a 200 with id null yields 1, and 0 otherwise.
        val logEvent = LogEvent.createForBidRequest(
            bidRequest,
            responseTimeMillis,
            requestId,
            when (result) {
                is BidSuccess -> if (requestId == "unknown") 1 else 0
                is BidFailure -> 1
            },
            url,
            "request",
        )
        logEvent?.let { logService.send(it) }
        return result
    }
}
