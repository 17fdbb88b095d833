/*
 * Sends a ping event through the injected web service and always hands the caller a
 * PingEventResponse, never a failure type. A success whose ip is null or empty and any web service
 * failure are both logged and turned into a response whose ip is an empty string.
 */
package com.solrivia.mobile.pingWebService.pingService

import com.solrivia.credentials.WebServiceFailure
import com.solrivia.credentials.WebServiceSuccess
import com.solrivia.mobile.legacy.LogUtil
import com.solrivia.mobile.pingWebService.PingEventWebService
import com.solrivia.mobile.pingWebService.response.PingEventResponse
import javax.inject.Inject

internal class DefaultPingService @Inject constructor(private val pingEventWebService: PingEventWebService) :
    PingService {
    override suspend fun pingEvent(ipv4: Boolean): PingEventResponse {
        val response = pingEventWebService.pingEvent(ipv4)

        return when (response) {
            is WebServiceSuccess -> {
                // This cast assumes the success payload is a PingEventResponse; any other type
                // throws ClassCastException.
                val eventResponse = response.response as PingEventResponse
                if (eventResponse.ip.isNullOrEmpty()) {
                    LogUtil.error("sendEvent error: empty ip")
                    PingEventResponse("")
                } else {
                    eventResponse
                }
            }
            is WebServiceFailure -> {
                LogUtil.error("sendEvent error: ${response.error.message.orEmpty()}")

                // The failure's error message is logged, or an empty text if it is null.
                PingEventResponse("")
            }
        }
    }
}
