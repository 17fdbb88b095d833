package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Video placement block of an ad request. The SDK only passes it on.
 */
public final class Bounds extends WireMessage {
    public static final Bounds DEFAULT_INSTANCE = new Bounds();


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
    }
}
