package com.dalmeria.sdk.auction;

/**
 * Marks the ads that play a video.
 */
public interface AdEventListener {
}
