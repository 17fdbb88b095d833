/*
 * Implements the holder on the inherited cache and bid-parameter field, so the base clear() drops
 * all stored successes and params together.
 */
package com.solrivia.mobile.logservice.bidSuccessLogHolder

import com.solrivia.bidservice.AdFormat
import com.solrivia.bidservice.BidParams
import com.solrivia.bidservice.openrtb.BidSuccess
import com.solrivia.mobile.logservice.baseLogHolder.BaseLogHolderImpl

class BidSuccessLogHolderImpl : BaseLogHolderImpl(), BidSuccessLogHolder {

    override fun setBidSuccess(
        tagId: String,
        format: AdFormat,
        bidSuccess: BidSuccess
    ) {
        cache[createKey(tagId, format)] = bidSuccess
    }

    override fun getBidSuccess(tagId: String, format: AdFormat): BidSuccess? {
        // A missing key, or an entry under that key that is not a BidSuccess, yields null instead
        // of throwing.
        return cache[createKey(tagId, format)] as? BidSuccess
    }

    override fun getBidParams(): BidParams? {
        return _bidParams
    }

    override fun setBidParams(bidParams: BidParams?) {
        _bidParams = bidParams
    }
}
