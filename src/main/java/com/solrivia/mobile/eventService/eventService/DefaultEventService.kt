/*
 * Builds an event request from EventServiceParamsProvider and sends it through SendEventService.
 * On success with a token, the response is saved as JSON under a local key, which the provider
 * later reads back for sessionId and token. On a failed call, the last saved response is returned.
 * If nothing was ever saved, a response with both fields null is returned. Callers therefore
 * always get a response object back, and need to check its fields for null rather than rely on
 * errors.
 */
package com.solrivia.mobile.eventService.eventService

import android.content.Context
import com.solrivia.credentials.Utilities
import com.solrivia.credentials.WebServiceFailure
import com.solrivia.credentials.WebServiceSuccess
import com.solrivia.mobile.eventService.EventServiceParamsProvider
import com.solrivia.mobile.eventService.request.SendEventRequest
import com.solrivia.mobile.eventService.response.SendEventResponse
import com.solrivia.mobile.eventService.sendEventService.SendEventService
import com.solrivia.mobile.legacy.LogUtil
import javax.inject.Inject

class DefaultEventService @Inject constructor(
    context: Context,
    private val sendEventService: SendEventService,
    private val paramsProvider: EventServiceParamsProvider
) : EventService {

    /**
     * Keeps the application context rather than the one passed in, so an activity context passed
     * by a caller is not held.
     */
    private val context = context.applicationContext

    override suspend fun sendEvent(
        eventName: String,
        params: Map<String, String>?
    ): SendEventResponse {
        // The provider getters run again for every event, so each request picks up the current
        // cache, credentials and device data.
        val sendEventRequest = SendEventRequest(
            eventName = eventName,
            sessionId = paramsProvider.getSessionId(),
            token = paramsProvider.getToken(),
            uniqueId = paramsProvider.getUniqueId(),
            ifa = paramsProvider.getIfa(),
            ipv4 = paramsProvider.getIpv4(),
            ipv6 = paramsProvider.getIpv6(),
            utcoffset = paramsProvider.getUtcOffset(),
            bundle = paramsProvider.getBundle(),
            os = paramsProvider.getOs(),
            osv = paramsProvider.getOsv(),
            displaymanagerver = paramsProvider.getDisplayManagerVer(),
            ifv = paramsProvider.getIfv(),
            appVersion = paramsProvider.getAppVersion(),
            params = params
        )

        return when (val response = sendEventService.sendEvent(sendEventRequest)) {
            is WebServiceSuccess -> doOnSuccess(response.response)
            is WebServiceFailure -> doOnError()
        }
    }

    private fun doOnSuccess(response: SendEventResponse): SendEventResponse {
        // A response with a missing or empty token is logged and not saved, so the previous cached
        // session stays in place for later requests.
        return if (response.token.isNullOrEmpty()) {
            LogUtil.error("sendEvent error: empty token")
            SendEventResponse(null, null)
        } else {
            Utilities.saveStringLocalData(
                context,
                EVENT_SERVICE_PARAMS,
                SendEventResponse.toJsonString(response)
            );
            response
        }
    }

    private fun doOnError(): SendEventResponse {
        // A failed send falls back to whatever the last successful send stored.
        val response =
            Utilities.readStringLocalData(context, EVENT_SERVICE_PARAMS)?.let {
                SendEventResponse.fromJsonString(it)
            }
        return response ?: SendEventResponse(null, null).also {
            LogUtil.error("sendEvent error: No params in cache")
        }
    }

    companion object {
        /**
         * This value must match the key in EventServiceParamsProvider, or the provider will never
         * see the saved session.
         */
        private const val EVENT_SERVICE_PARAMS = "eventServiceParams"
    }
}
