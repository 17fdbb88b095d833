/*
 * Carries an ad request's location block as an opaque protobuf message with no fields declared
 * here: writeFields writes nothing, and there is no readField override. GeoBuilder, returned by
 * newBuilder, starts from DEFAULT_INSTANCE.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Location block of an ad request. The SDK only passes it on.
 */
public final class Geo extends WireMessage {
    public static final Geo DEFAULT_INSTANCE = new Geo();


    public Geo() {
    }

    public static Parser<Geo> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public Geo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public GeoBuilder newBuilder() {
        return new GeoBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
    }
}
