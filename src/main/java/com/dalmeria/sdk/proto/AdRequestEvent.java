/*
 * Carries how an ad request went: its event and error codes, an error message and three step
 * costs. The values are copied from an AdRequestBuilder and written as proto3 fields 1 to 6.
 */
package com.dalmeria.sdk.proto;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * AD_REQUEST report: how the ad request went and how long its steps took.
 */
public final class AdRequestEvent extends WireMessage {
    public static final AdRequestEvent DEFAULT_INSTANCE = new AdRequestEvent();

    public int eventCode;
    public int errorCode;
    public String errorMessage = "";
    public int parseCost;
    public int loadCost;
    public int netReqCost;

    public AdRequestEvent() {
    }

    /**
     * super(builder) lets GeneratedMessageV3 take the builder's unknown fields before the values
     * are copied one by one.
     */
    public AdRequestEvent(AdRequestBuilder builder) {
        super(builder);
        eventCode = builder.eventCode;
        errorCode = builder.errorCode;
        errorMessage = builder.errorMessage;
        parseCost = builder.parseCost;
        loadCost = builder.loadCost;
        netReqCost = builder.netReqCost;
    }

    @Override
    public AdRequestEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AdRequestBuilder newBuilder() {
        return new AdRequestBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Each field is written only when it differs from its default (0 or the empty string), as
        // proto3 does, so a report with every value at its default and no unknown fields encodes
        // to no bytes.
        if (eventCode != 0) output.writeInt32(1, eventCode);
        if (errorCode != 0) output.writeInt32(2, errorCode);
        if (!errorMessage.isEmpty()) output.writeString(3, errorMessage);
        if (parseCost != 0) output.writeInt32(4, parseCost);
        if (loadCost != 0) output.writeInt32(5, loadCost);
        if (netReqCost != 0) output.writeInt32(6, netReqCost);
    }
}
