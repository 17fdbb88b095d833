/*
 * Carries an ad's tracker filter block as an opaque protobuf message with no fields declared here:
 * writeFields writes nothing, and there is no readField override. FilterBuilder, returned by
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
 * Tracker filter settings of an ad. The SDK only passes them on.
 */
public final class Filter extends WireMessage {
    public static final Filter DEFAULT_INSTANCE = new Filter();


    public Filter() {
    }

    public static Parser<Filter> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public Filter getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public FilterBuilder newBuilder() {
        return new FilterBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
    }
}
