/*
 * Parses protobuf wire input into WireMessage objects for protobuf's parse methods: each call
 * builds a fresh instance of the prototype's runtime class through its no-argument constructor and
 * merges the stream into it. When reading fails, the partly filled message travels on the thrown
 * exception.
 */
package com.dalmeria.sdk.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Parser of a WireMessage type: each parse fills a new instance made like the prototype.
 */
public final class WireParser<M extends WireMessage> extends AbstractParser<M> {
    public final M prototype;

    public WireParser(M prototype) {
        this.prototype = prototype;
    }

    @Override
    @SuppressWarnings("unchecked")
    public M parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        M message;
        try {
            // A class with no accessible no-argument constructor fails here as an
            // IllegalStateException, not as a protobuf parse error.
            message = (M) prototype.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            message.mergeFrom(input);
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(message);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(message);
        }
        return message;
    }
}
