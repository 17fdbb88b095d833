package com.dalmeria.sdk.auction;

/**
 * Told when queued requests may be sent now.
 */
public interface QueueCallback {
    void onReady();
}
