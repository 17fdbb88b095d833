/*
 * Builds serializable log records for bid-related network calls, taking request and device
 * identifiers from an OpenRTB bid request. There are two ways to build one. The create function
 * looks up the stored bid success for a tag id and ad format. The createForBidRequest function
 * takes a bid request directly. Both fill the same fields and set os to android.
 */
package com.solrivia.mobile.logservice

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.openrtb.request.BidRequest
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without a SerialName keep their property name as the key, so only bidId, requestId and
 * uniqueId are written in snake case.
 */
@Serializable
data class LogEvent(@SerialName("bid_id") val bidId: String? = null,
                    val duration: Long = 0L,
                    @SerialName("request_id") val requestId: String? = null,
                    val status: Int = 0,
                    val url: String? = null,
                    val ipv4: String? = null,
                    val ipv6: String? = null,
                    @SerialName("unique_id") val uniqueId: String? = null,
                    val type: String? = null,
                    val bundle: String? = null,
                    val os: String = "android") {
    companion object {
        fun create(tagId: String, format: AdFormat, duration: Long, status: Int, url: String, type: String,
                   bidSuccessLogHolder: BidSuccessLogHolder): LogEvent {
            // If no success is stored for this tag and format, every field derived from the bid
            // becomes null, while duration, status, url and type still come from the arguments.
            val bidSuccess = bidSuccessLogHolder.getBidSuccess(tagId, format)
            val bidRequest = bidSuccess?.bidRequest
            val bidResponse = bidSuccess?.bidResponse
            val bidId = bidResponse?.id
            val requestId = bidRequest?.id
            val ip = bidRequest?.device?.ip
            val ipv6 = bidRequest?.device?.ipv6
            val uniqueId = bidRequest?.user?.id
            val bundle = bidRequest?.app?.bundle

            return LogEvent(bidId, duration, requestId, status, url, ip, ipv6, uniqueId, type, bundle, "android")
        }

        fun createForBidRequest(bidRequest: BidRequest, duration: Long, bidId: String?, status: Int, url:String,
                                type: String): LogEvent {
            val requestId = bidRequest.id
            val ip = bidRequest.device?.ip
            val ipv6 = bidRequest.device?.ipv6
            val uniqueId = bidRequest.user?.id
            val bundle = bidRequest.app?.bundle

            return LogEvent(bidId, duration, requestId, status, url, ip, ipv6, uniqueId, type, bundle, "android")
        }
    }
}
