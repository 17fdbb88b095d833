package com.dalmeria.sdk.request;

import com.dalmeria.sdk.bid.EventRequest;

/**
 * An event waiting in the RequestQueue, with how often and when it was last sent.
 */
public final class PendingRequest {
    public final String key;
    public final EventRequest request;
    public final long createdAt;
    public int attempts;
    public long lastSentAt;

    public PendingRequest(String key, EventRequest request, long createdAt) {
        this.key = key;
        this.request = request;
        this.createdAt = createdAt;
        this.lastSentAt = createdAt;
    }
}
