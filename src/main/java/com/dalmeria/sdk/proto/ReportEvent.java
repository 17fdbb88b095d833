/*
 * Holds the report server's answer: a code as field 1 and a message as field 2. It both writes and
 * reads them; readField claims tags 8 and 18 and hands any other tag to the base class, which
 * keeps it among the unknown fields.
 */
package com.dalmeria.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * The report server's answer to a report.
 */
public final class ReportEvent extends WireMessage {
    public static final ReportEvent DEFAULT_INSTANCE = new ReportEvent();

    public int code;
    public String message = "";

    public ReportEvent() {
    }

    public static Parser<ReportEvent> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public ReportEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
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
                // Requires valid UTF-8, so a message with invalid bytes makes the read throw
                // instead of storing a damaged string.
                message = input.readStringRequireUtf8();
                return true;
            default:
                return false;
        }
    }
}
