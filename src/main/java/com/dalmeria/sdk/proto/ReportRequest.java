/*
 * Wraps one report for the report server: a filter code (field 1), a ReportEnvelope (field 2), the
 * report's own encoding as bytes (field 3) and a creation time (field 4). It writes and reads all
 * four, so its encoding parses back to the same fields. The base class keeps any tags it does not
 * know as unknown fields.
 */
package com.dalmeria.sdk.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * One report as sent to the report server: its filter code, envelope and encoded report.
 */
public final class ReportRequest extends WireMessage {
    public static final ReportRequest DEFAULT_INSTANCE = new ReportRequest();

    public int type;
    public com.dalmeria.sdk.bid.ReportEnvelope envelope;
    public ByteString payload = ByteString.EMPTY;
    public long createdAt;

    public ReportRequest() {
    }

    public static Parser<ReportRequest> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public ReportRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (type != 0) output.writeInt32(1, type);
        if (envelope != null) output.writeMessage(2, envelope);
        // An empty payload is skipped like any other default.
        if (!payload.isEmpty()) output.writeBytes(3, payload);
        if (createdAt != 0) output.writeInt64(4, createdAt);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 8:
                type = input.readInt32();
                return true;
            case 18:
                // A second envelope on the wire is merged into the first by re-parsing both
                // encodings together.
                envelope = merged(envelope, input.readMessage(com.dalmeria.sdk.bid.ReportEnvelope.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            // Tag 26 is field 3 length-delimited (3 << 3 | 2); tag 32 is field 4 as a varint (4 <<
            // 3 | 0), read as a 64-bit value.
            case 26:
                payload = input.readBytes();
                return true;
            case 32:
                createdAt = input.readInt64();
                return true;
            default:
                return false;
        }
    }
}
