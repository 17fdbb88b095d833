package com.dalmeria.sdk.tracker;

/**
 * A tracker told that the ad lost an auction, and why.
 */
public final class LossTracker extends Tracker {
    public int count;
    public String bidder;
    public double price;
    public int reason;
}
