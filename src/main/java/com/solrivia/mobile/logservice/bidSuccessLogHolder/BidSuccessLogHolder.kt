/*
 * Stores bid successes per tag id and ad format, alongside one current set of bid parameters that
 * the logging code reads, plus clear() from the base contract.
 */
package com.solrivia.mobile.logservice.bidSuccessLogHolder

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.BidParams
import com.solrivia.bidservice.openrtb.BidSuccess
import com.solrivia.mobile.logservice.baseLogHolder.BaseLogHolder

interface BidSuccessLogHolder : BaseLogHolder {
    fun setBidSuccess(tagId: String, format: AdFormat, bidSuccess: BidSuccess)
    fun getBidSuccess(tagId: String, format: AdFormat): BidSuccess?
    fun getBidParams(): BidParams?
    fun setBidParams(bidParams: BidParams?)
}
