/*
 * Declares the suspending ping call; DefaultPingService passes the ipv4 flag straight on to the
 * web service.
 */
package com.solrivia.mobile.pingWebService.pingService

import com.solrivia.mobile.pingWebService.response.PingEventResponse

interface PingService {
    suspend fun pingEvent(ipv4: Boolean): PingEventResponse
}
