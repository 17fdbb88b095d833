/*
 * Declares three log-sending operations, each taking a URL, a status and a duration. It also holds
 * the event type strings and the fallback tag ids that implementations attach.
 */
package com.solrivia.mobile.logservice

interface LoggingUtils {
    fun sendVideoLoadLog(url: String, status: Int, duration: Long)
    fun sendFileDownloadLog(url: String, status: Int, duration: Long)
    fun sendNetworkRequestLog(url: String, status: Int, duration: Long)

    companion object {
        const val REQUEST = "request"
        const val VIDEO_LOAD = "video_load"
        const val FILE_DOWNLOAD = "file_download"
        const val NETWORK_REQUEST = "network_request"
        const val DEFAULT_VIDEO_LOAD_TAG = "video_load"
        const val DEFAULT_FILE_DOWNLOAD_TAG = "file_download"
        const val DEFAULT_NETWORK_REQUEST_TAG = "network_request"
    }
}
