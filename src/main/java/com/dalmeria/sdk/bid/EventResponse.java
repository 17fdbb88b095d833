/*
 * Decodes the event server's reply: an int code (field 1, tag 8) and a UTF-8 message (field 2, tag
 * 18). It has no builder, so instances come from parser() or the no-argument constructor and are
 * filled field by field through readField.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * The event server's answer: code 1 for success, 2 for an error.
 */
public final class EventResponse extends WireMessage {
    public static final EventResponse DEFAULT_INSTANCE = new EventResponse();

    public int code;
    /**
     * Starts as "" rather than null, so writeFields can call isEmpty and an absent field reads
     * back as empty.
     */
    public String message = "";

    public EventResponse() {
    }

    public static Parser<EventResponse> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public EventResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (code != 0) output.writeInt32(1, code);
        if (!message.isEmpty()) output.writeString(2, message);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                code = input.readInt32();
                return true;
            case 18:
                // readStringRequireUtf8 throws on bytes that are not valid UTF-8, which fails the
                // whole parse.
                message = input.readStringRequireUtf8();
                return true;
            default:
                return false;
        }
    }
}
