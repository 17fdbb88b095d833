/*
 * Sealed base of bid outcomes, so when-expressions over success and failure need no else branch.
 */
package com.solrivia.bidservice.openrtb

import com.solrivia.bidservice.openrtb.request.BidRequest

sealed class BidResult(val bidRequest: BidRequest)
