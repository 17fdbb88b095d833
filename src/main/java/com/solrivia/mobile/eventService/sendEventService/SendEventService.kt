/*
 * Sends an event request and reports the outcome as a WebServiceResult instead of throwing.
 */
package com.solrivia.mobile.eventService.sendEventService

import com.solrivia.credentials.WebServiceResult
import com.solrivia.mobile.eventService.request.SendEventRequest
import com.solrivia.mobile.eventService.response.SendEventResponse

interface SendEventService {
    suspend fun sendEvent(sendEvent: SendEventRequest?): WebServiceResult<SendEventResponse>
}
