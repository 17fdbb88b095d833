/*
 * Carries the event queue settings maxAgeMs (field 1, tag 8) and maxRetries (field 2, tag 16) as a
 * protobuf message, which SdkConfig embeds as its field 3.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Event queue settings: how old a queued event may get, and how often it is sent.
 */
public final class ReportConfig extends WireMessage {
    public static final ReportConfig DEFAULT_INSTANCE = new ReportConfig();

    public int maxAgeMs;
    public int maxRetries;

    public ReportConfig() {
    }

    public static Parser<ReportConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public ReportConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Zero values are not written, so a config with both fields at 0 serializes to zero bytes
        // and reads back with the same values as DEFAULT_INSTANCE.
        if (maxAgeMs != 0) output.writeInt32(1, maxAgeMs);
        if (maxRetries != 0) output.writeInt32(2, maxRetries);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                maxAgeMs = input.readInt32();
                return true;
            // 16 is field 2 shifted by 3 with wire type 0 (varint).
            case 16:
                maxRetries = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
