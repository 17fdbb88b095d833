/*
 * Each send encodes the event with the injected Json and hands it to
 * ServerConnection.fireSolriviaEvent, which runs on a pool thread; replies are ignored and errors
 * only reach the log under this class's tag.
 */
package com.solrivia.mobile.logservice

import com.solrivia.mobile.legacy.LogUtil
import com.solrivia.mobile.legacy.rendering.networking.BaseNetworkTask
import com.solrivia.mobile.legacy.rendering.networking.ResponseHandler
import com.solrivia.mobile.legacy.rendering.networking.tracking.ServerConnection
import javax.inject.Inject
import kotlinx.serialization.json.Json

/**
 * Sends each bid and latency [LogEvent] as JSON to the stats server, fire-and-forget; after
 * [cleanup] nothing more is sent.
 */
class DefaultLogService @Inject constructor(private val json: Json) : LogService {

    /**
     * Volatile so a cleanup on one thread is seen by send on another; requests already handed over
     * still run.
     */
    @Volatile
    private var closed = false

    override fun send(logEvent: LogEvent) {
        if (closed) return
        ServerConnection.fireSolriviaEvent(json.encodeToString(LogEvent.serializer(), logEvent), object : ResponseHandler {
            override fun onResponse(response: BaseNetworkTask.GetUrlResult) {}
            override fun onError(msg: String, responseTime: Long) = LogUtil.error(TAG, msg)
            override fun onErrorWithException(e: Exception, responseTime: Long) = LogUtil.error(TAG, e.toString())
        })
    }

    override fun cleanup() {
        closed = true
    }

    private companion object {
        const val TAG = "DefaultLogService"
    }
}
