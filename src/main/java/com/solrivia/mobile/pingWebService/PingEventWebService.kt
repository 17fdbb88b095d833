/*
 * Declares one suspending ping call, chosen by the ipv4 flag and wrapped in a WebServiceResult.
 */
package com.solrivia.mobile.pingWebService

import com.solrivia.credentials.WebServiceResult
import com.solrivia.mobile.pingWebService.response.PingEventResponse

interface PingEventWebService {
    suspend fun pingEvent(ipv4: Boolean): WebServiceResult<PingEventResponse>
}
