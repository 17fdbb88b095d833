/*
 * Turns video-load, file-download and network-request reports into log events and passes them to
 * the log service. Each public method reads the current bid parameters from the shared holder.
 * When the params or their fields are missing, it falls back to a default tag id and the VAST
 * format. All three then go through one private sender, which fills any remaining nulls and
 * contains failures.
 */
package com.solrivia.mobile.logservice

import com.solrivia.bidservice.AdFormat
import com.solrivia.mobile.legacy.LogUtil
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder
import javax.inject.Inject

class LoggingUtilsImpl @Inject constructor(
    private val logService: LogService,
    private val bidSuccessLogHolder: BidSuccessLogHolder
) : LoggingUtils {

    companion object {
        private const val TAG = "LoggingUtils"
    }

    /**
     * Each null argument is replaced with an empty string, zero or AdFormat.NONE before the event
     * is built. A null result from LogEvent.create is logged instead of sent. Exceptions thrown
     * while creating or sending are caught and logged, so they do not reach the caller.
     */
    private fun sendLogEvent(
        tagId: String?,
        format: AdFormat?,
        duration: Long?,
        status: Int?,
        url: String?,
        type: String?
    ) {
        try {
            val logEvent = LogEvent.create(
                tagId = tagId ?: "",
                format = format ?: AdFormat.NONE,
                duration = duration ?: 0L,
                status = status ?: 0,
                url = url ?: "",
                type = type ?: "",
                bidSuccessLogHolder = bidSuccessLogHolder
            )
            if (logEvent != null) {
                logService.send(logEvent)
            } else {
                LogUtil.error(TAG, "Failed to create log event due to invalid parameters")
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "Failed to send log event: ${e.message}")
        }
    }

    override fun sendVideoLoadLog(url: String, status: Int, duration: Long) {
        val bidParams = bidSuccessLogHolder.getBidParams()
        val tagId = bidParams?.impTagId ?: LoggingUtils.DEFAULT_VIDEO_LOAD_TAG
        // Only the first listed ad format is used. An empty or null format list, or no bid params
        // at all, gives VAST; for example, formats listed as [A, B] are logged as A.
        val format = bidParams?.adFormats?.firstOrNull() ?: AdFormat.VAST
        
        sendLogEvent(
            tagId = tagId,
            format = format,
            duration = duration,
            status = status,
            url = url,
            type = LoggingUtils.VIDEO_LOAD
        )
    }

    override fun sendFileDownloadLog(url: String, status: Int, duration: Long) {
        val bidParams = bidSuccessLogHolder.getBidParams()
        val tagId = bidParams?.impTagId ?: LoggingUtils.DEFAULT_FILE_DOWNLOAD_TAG
        val format = bidParams?.adFormats?.firstOrNull() ?: AdFormat.VAST
        
        sendLogEvent(
            tagId = tagId,
            format = format,
            duration = duration,
            status = status,
            url = url,
            type = LoggingUtils.FILE_DOWNLOAD
        )
    }

    override fun sendNetworkRequestLog(url: String, status: Int, duration: Long) {
        val bidParams = bidSuccessLogHolder.getBidParams()
        val tagId = bidParams?.impTagId ?: LoggingUtils.DEFAULT_NETWORK_REQUEST_TAG
        val format = bidParams?.adFormats?.firstOrNull() ?: AdFormat.VAST
        
        sendLogEvent(
            tagId = tagId,
            format = format,
            duration = duration,
            status = status,
            url = url,
            type = LoggingUtils.NETWORK_REQUEST
        )
    }
}
