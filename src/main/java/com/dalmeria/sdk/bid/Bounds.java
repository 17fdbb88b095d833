/*
 * Carries one int, playMode, as protobuf field 1. writeFields leaves it off the wire when it is 0.
 * readField sets it from tag 8 (field 1, varint) and returns false for any other tag. A message
 * read from empty bytes therefore has playMode 0, the same as DEFAULT_INSTANCE.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Video placement block of an ad request: how the video starts playing.
 */
public final class Bounds extends WireMessage {
    public static final Bounds DEFAULT_INSTANCE = new Bounds();

    public int playMode;

    public Bounds() {
    }

    public static Parser<Bounds> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public Bounds getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public BoundsBuilder newBuilder() {
        return new BoundsBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (playMode != 0) output.writeInt32(1, playMode);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                playMode = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
