/*
 * Gathers the fields of an event request from several sources: the device and app data services,
 * the shared credentials holder, locally stored JSON and fixed values. The session id and token
 * come from the JSON that DefaultEventService saves under the same key after a successful send. So
 * both are null until one send has succeeded.
 */
package com.solrivia.mobile.eventService

import android.content.Context
import com.solrivia.bidservice.AppDataService
import com.solrivia.bidservice.DeviceDataService
import com.solrivia.credentials.Utilities
import com.solrivia.mobile.UserIdProvider
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.eventService.response.SendEventResponse
import java.util.TimeZone
import javax.inject.Inject

class EventServiceParamsProvider @Inject constructor(
    private val context: Context,
    private val deviceData: DeviceDataService,
    private val appData: AppDataService
) {

    companion object {
        private const val EVENT_SERVICE_PARAMS = "eventServiceParams"
    }

    /**
     * Each call reads and parses the stored JSON again, and returns null if nothing is stored or
     * parsing yields null.
     */
    fun getSessionId(): String? {
        return Utilities.readStringLocalData(context, EVENT_SERVICE_PARAMS)?.let {
            SendEventResponse.fromJsonString(it)?.sessionId
        }
    }

    fun getToken(): String? {
        return Utilities.readStringLocalData(context, EVENT_SERVICE_PARAMS)?.let {
            SendEventResponse.fromJsonString(it)?.token
        }
    }

    fun getUniqueId(): String {
        return UserIdProvider.getUserId(context)
    }

    /**
     * This suspends, because device data is fetched on every call rather than kept here.
     */
    suspend fun getIfa(): String? {
        val data = deviceData.getDeviceData()
        return data.adId
    }

    /**
     * Both IP getters return null until some other code fills CredentialsHolder.
     */
    fun getIpv4(): String? {
        return CredentialsHolder.credentialsResponse?.ipv4
    }

    fun getIpv6(): String? {
        return CredentialsHolder.credentialsResponse?.ipv6
    }

    /**
     * rawOffset is in milliseconds and leaves out daylight saving, so UTC+2 gives "7200000" all
     * year.
     */
    fun getUtcOffset(): String {
        return TimeZone.getDefault().rawOffset.toString()
    }

    fun getBundle(): String? {
        return appData.getAppData().bundle
    }

    fun getOs(): String {
        return "android"
    }

    suspend fun getOsv(): String? {
        return deviceData.getDeviceData().osVersion
    }

    fun getDisplayManagerVer(): String {
        return "0.2.3"
    }

    fun getAppVersion(): String? {
        return appData.getAppData().version
    }

    fun getIfv(): String? {
        return null
    }
}
