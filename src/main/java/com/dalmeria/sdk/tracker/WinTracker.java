package com.dalmeria.sdk.tracker;

/**
 * A tracker told that the ad won an auction.
 */
public final class WinTracker extends Tracker {
    public int count;
    public String bidder;
    public double price;
}
