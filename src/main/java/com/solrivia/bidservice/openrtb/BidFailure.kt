/*
 * A failed bid result holding the original request and an error message.
 */
package com.solrivia.bidservice.openrtb

import com.solrivia.bidservice.openrtb.request.BidRequest

class BidFailure(bidRequest: BidRequest, val error: String) : BidResult(bidRequest)
