package com.dalmeria.sdk.report;

import com.dalmeria.sdk.proto.ReportRequest;
import com.google.protobuf.Message;

/**
 * A report on its way to the report server, with how often it was sent and until when it may be.
 */
public final class PendingRequest {
    public final long requestId;
    public final ReportRequest request;
    public final long expiresAt;
    public final int maxRetries;
    public int retryCount;
    public boolean fromExpired;

    public PendingRequest(long requestId, ReportRequest request, long expiresAt, int maxRetries) {
        this.requestId = requestId;
        this.request = request;
        this.expiresAt = expiresAt;
        this.maxRetries = maxRetries;
    }

    public Message getRequest() {
        return request;
    }
}
