/*
 * Collects an EVENT report's values in public fields and builds an EventRecord from them.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of EventRecord.
 */
public final class EventRecordBuilder extends WireBuilder<EventRecord> {
    public int totalTime;
    public int errorCode;
    public int bandwidthEstimate;
    public int eventCode;
    public String errorMessage = "";

    public EventRecordBuilder() {
        super(EventRecord.DEFAULT_INSTANCE);
    }

    @Override
    public EventRecord buildPartial() {
        // Calls onBuilt after the copy, as GeneratedMessageV3 builders do once a message is made.
        EventRecord message = new EventRecord(this);
        onBuilt();
        return message;
    }
}
