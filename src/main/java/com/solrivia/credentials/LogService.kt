package com.solrivia.credentials

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of a service that handles logging operations. This class manages
 * sending logs to a web service and storing them in a local database when necessary.
 *
 * @param sdkLogWebService Handles the transmission of logs to a remote server.
 * @param sdkLogDatabaseService Manages local storage of logs when transmission fails.
 */
@Singleton
class LogService @Inject constructor(
    private val sdkLogWebService: SdkLogWebService,
    private val sdkLogDatabaseService: SdkLogDatabaseService,
) {
    companion object {
        /**
         * Batch size taken from the local queue per resend.
         */
        const val LIMIT_TO_SEND = 5

        const val ERROR_SDK_SESSION = 73628
        const val ERROR_SDK_NOT_STARTED = 72417
        const val PSEUDOERROR_BANNER_LOAD = 92785
        const val PSEUDOERROR_BANNER_FAILED_TO_LOAD = 92786
        const val ERROR_PROVIDER_CACHING_NOT_STARTED = 72411
        const val ERROR_PROVIDER_CACHING_NOT_FINISHED = 72412
        const val ERROR_PROVIDER_CACHING_TIMED_OUT = 72413
        const val ERROR_PROVIDER_NOT_SHOWN = 72414
        const val ERROR_PROVIDER_INTERNAL = 72415
        const val ERROR_PROVIDER_EMPTY_QUEUE = 72416
        const val ERROR_PROVIDER_NOT_INITIALIZED = 72418

        const val WF_SESSION = -91
        const val WF_INDEX_ALL_PROVIDERS_FAILED_WILL_RETRY = -1
        const val WF_INDEX_ALL_PROVIDERS_FAILED_AFTER_RETRY = -2
        const val WF_INDEX_PROVIDER_FAILED_TO_INITIALIZE = -3
    }

    /**
     * Runs all sends off the caller's thread on the IO dispatcher.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Set while a batch is being resent so concurrent sends skip resending; every exit of upload
     * and a failed load clear it again.
     */
    @Volatile
    private var isRetryInProgress = false

    /**
     * Sends a log entry for processing.
     *
     * The entry is queued in the local database first; if queueing succeeds, a batch of
     * queued logs is resent, otherwise the entry is uploaded directly.
     *
     * @param sdkLog The log entry to be processed.
     */
    fun send(sdkLog: SdkLog) {
        val logs = listOf(sdkLog)
        coroutineScope.launch {
            // Saving first means the new entry waits in the queue; the resent batch need not
            // contain it.
            when (sdkLogDatabaseService.save(logs)) {
                is SdkLogDatabaseService.SdkLogSaveSuccess -> {
                    Log.d("LogService", "Log was added to queue")
                    tryResendRequest()
                }
                is SdkLogDatabaseService.SdkLogSaveFailure -> {
                    Log.d("LogService", "Log upload start")
                    // When queueing fails the entry is sent alone; if that also fails, upload
                    // tries saving it again.
                    upload(logs)
                }
            }
        }
    }

    private suspend fun upload(logs: List<SdkLog>) {
        // Clears the flag on both outcomes, whichever path called it.
        when (sdkLogWebService.sendLogs(logs)) {
            is WebServiceSuccess -> isRetryInProgress = false

            is WebServiceFailure -> {
                isRetryInProgress = false
                // Failed logs go back to the queue for a later resend.
                sdkLogDatabaseService.save(logs)
            }
        }
    }

    private suspend fun tryResendRequest() {
        synchronized(this) {
            if (isRetryInProgress) return
            isRetryInProgress = true
        }
        when (val loadResult = sdkLogDatabaseService.shiftExactly(LIMIT_TO_SEND)) {
            is SdkLogDatabaseService.SdkLogDataLoadSuccess -> upload(loadResult.logs)

            is SdkLogDatabaseService.SdkLogDataLoadFailure -> {
                isRetryInProgress = false
                Log.e("LogService", "Log: ${loadResult.error}")
            }
        }
    }
}
