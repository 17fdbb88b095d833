package com.dalmeria.sdk.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

/**
 * Builder of a WireMessage. A merge keeps the encoded form, since a proto3 merge is the same as
 * parsing the two encodings one after the other; buildPartial parses it. The report builders keep
 * public fields instead and build from those.
 */
public class WireBuilder<M extends WireMessage> extends GeneratedMessageV3.Builder<WireBuilder<M>> {
    public final M defaultInstance;
    public ByteString merged = ByteString.EMPTY;

    public WireBuilder(M defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    protected final void merge(M other) {
        merged = merged.concat(other.toByteString());
        onChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public WireBuilder<M> mergeFrom(Message other) {
        if (other instanceof WireMessage && other.getClass() == defaultInstance.getClass()) {
            merge((M) other);
            return this;
        }
        return super.mergeFrom(other);
    }

    @Override
    @SuppressWarnings("unchecked")
    public M buildPartial() {
        try {
            M message = (M) defaultInstance.getParserForType().parsePartialFrom(merged);
            onBuilt();
            return message;
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final M build() {
        return buildPartial();
    }

    @Override
    public final M getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return defaultInstance.internalGetFieldAccessorTable();
    }
}
