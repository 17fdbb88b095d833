/*
 * Carries the revenue mode as protobuf field 1 (tag 8); SdkConfig embeds it as field 2 and reports
 * whether it is present through hasReporting.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Revenue settings: mode 1 forwards impression revenue to AppMetrica.
 */
public final class ReportingConfig extends WireMessage {
    public static final ReportingConfig DEFAULT_INSTANCE = new ReportingConfig();

    public int revenueMode;

    public ReportingConfig() {
    }

    public static Parser<ReportingConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public ReportingConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Mode 0 is not written, so 0 and a missing field cannot be told apart after
        // serialization. The block's own absence is different: SdkConfig tracks it as a null
        // reporting field.
        if (revenueMode != 0) output.writeInt32(1, revenueMode);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                revenueMode = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
