/*
 * Carries the download thread limit as protobuf field 1. A value of 0 is not written, and a
 * message without the field reads back as 0, so a reader cannot tell an explicit 0 from a missing
 * limit. readField accepts only tag 8 and returns false for any other.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Media download settings: the most download threads.
 */
public final class DownloadConfig extends WireMessage {
    public static final DownloadConfig DEFAULT_INSTANCE = new DownloadConfig();

    public int maxThreads;

    public DownloadConfig() {
    }

    public static Parser<DownloadConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public DownloadConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (maxThreads != 0) output.writeInt32(1, maxThreads);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                maxThreads = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
