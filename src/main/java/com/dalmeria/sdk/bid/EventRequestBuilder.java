/*
 * Collects the fields of an EventRequest; buildPartial passes this builder to the EventRequest
 * constructor, which copies the three fields, and then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of EventRequest.
 */
public final class EventRequestBuilder extends WireBuilder<EventRequest> {
    public int eventType;
    public ReportEnvelope payload;
    public long timestamp;

    public EventRequestBuilder() {
        super(EventRequest.DEFAULT_INSTANCE);
    }

    @Override
    public EventRequest buildPartial() {
        EventRequest message = new EventRequest(this);
        onBuilt();
        return message;
    }
}
