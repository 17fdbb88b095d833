/*
 * Carries the EVENT report for one queued send: total time, error code, bandwidth estimate, event
 * code and error message. The values are copied from an EventRecordBuilder in this package and
 * written as proto3 fields 1 to 5, skipping those at their defaults.
 */
package com.dalmeria.sdk.proto;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * EVENT report: the outcome of one queued event send.
 */
public final class EventRecord extends WireMessage {
    public static final EventRecord DEFAULT_INSTANCE = new EventRecord();

    public int totalTime;
    public int errorCode;
    public int bandwidthEstimate;
    public int eventCode;
    public String errorMessage = "";

    public EventRecord() {
    }

    /**
     * Reads only the builder's public fields; the encoded bytes that a WireBuilder merge collects
     * are not used.
     */
    public EventRecord(EventRecordBuilder builder) {
        super(builder);
        totalTime = builder.totalTime;
        errorCode = builder.errorCode;
        bandwidthEstimate = builder.bandwidthEstimate;
        eventCode = builder.eventCode;
        errorMessage = builder.errorMessage;
    }

    @Override
    public EventRecord getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public EventRecordBuilder newBuilder() {
        return new EventRecordBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // An eventCode of 0 is not written, so a reader sees it the same as an unset code.
        if (totalTime != 0) output.writeInt32(1, totalTime);
        if (errorCode != 0) output.writeInt32(2, errorCode);
        if (bandwidthEstimate != 0) output.writeInt32(3, bandwidthEstimate);
        if (eventCode != 0) output.writeInt32(4, eventCode);
        if (!errorMessage.isEmpty()) output.writeString(5, errorMessage);
    }
}
