package com.dalmeria.sdk.auction;

/**
 * What the mediation layer told an auction ad about its wins and losses.
 */
public final class AuctionState {
    public int winCount;
    public int lossCount;
    public int lossReason;
    public String winBidder;
    public String lossBidder;
    public double winPrice;
    public double lossPrice;
}
