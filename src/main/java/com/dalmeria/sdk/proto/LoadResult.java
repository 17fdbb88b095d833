/*
 * Carries a load outcome: request and ad ids, error message and event status strings, and tag id,
 * provider and error code ints. The values are copied from a LoadResultBuilder and written as
 * proto3 fields 1 to 7, with the strings first because their field numbers come first.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.LoadResultBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * Load outcome report.
 */
public final class LoadResult extends WireMessage {
    public static final LoadResult DEFAULT_INSTANCE = new LoadResult();

    public String requestId = "";
    public String adId = "";
    public String errorMessage = "";
    public String eventStatus = "";
    public int somaTagId;
    public int provider;
    public int errorCode;

    public LoadResult() {
    }

    public LoadResult(LoadResultBuilder builder) {
        super(builder);
        requestId = builder.requestId;
        adId = builder.adId;
        errorMessage = builder.errorMessage;
        eventStatus = builder.eventStatus;
        somaTagId = builder.somaTagId;
        provider = builder.provider;
        errorCode = builder.errorCode;
    }

    @Override
    public LoadResult getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public LoadResultBuilder newBuilder() {
        return new LoadResultBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Field 1 length-delimited is tag 10, so a requestId of "r1" encodes as 10, then 2, then
        // its two UTF-8 bytes.
        if (!requestId.isEmpty()) output.writeString(1, requestId);
        if (!adId.isEmpty()) output.writeString(2, adId);
        if (!errorMessage.isEmpty()) output.writeString(3, errorMessage);
        if (!eventStatus.isEmpty()) output.writeString(4, eventStatus);
        // A somaTagId of 0 is left out and reads back as 0, the same as one never set.
        if (somaTagId != 0) output.writeInt32(5, somaTagId);
        if (provider != 0) output.writeInt32(6, provider);
        if (errorCode != 0) output.writeInt32(7, errorCode);
    }
}
