package com.solrivia.mobile.events

import com.solrivia.mobile.legacy.rendering.bidding.data.bid.BidResponse
import com.solrivia.mobile.legacy.rendering.networking.tracking.ServerConnection

/** Tells the exchange that its bid won: the winning bid's nurl, with the price put in. */
class WinNotifier {
    fun notifyWin(bidResponse: BidResponse) {
        val nurl = bidResponse.nurl ?: return
        ServerConnection.fireAndForget(nurl.replace(AUCTION_PRICE, bidResponse.price.toString()))
    }

    private companion object {
        const val AUCTION_PRICE = "\${AUCTION_PRICE}"
    }
}
