/*
 * Carries the load timeout in ms as protobuf field 1 (tag 8), written by writeFields and read back
 * by readField.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Load settings: the load timeout in ms (0 or less: none).
 */
public final class LoadConfig extends WireMessage {
    public static final LoadConfig DEFAULT_INSTANCE = new LoadConfig();

    public int timeout;

    public LoadConfig() {
    }

    public static Parser<LoadConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public LoadConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // A timeout of 0 is not written, so an absent field and 0 both read back as 0, which the
        // class comment treats as no timeout. A negative int32 is written as a 10-byte varint.
        if (timeout != 0) output.writeInt32(1, timeout);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                timeout = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
