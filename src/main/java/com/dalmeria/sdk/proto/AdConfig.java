/*
 * Holds report settings: an expiry in milliseconds as field 1 and a ReportFilterSet as field 2.
 * writeFields emits each only when it differs from its default. readField maps the wire tags back
 * to the same fields and leaves any other tag to the base class's unknown fields.
 */
package com.dalmeria.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Report settings: how long a report may wait to be sent, and which reports are sent.
 */
public final class AdConfig extends WireMessage {
    public static final AdConfig DEFAULT_INSTANCE = new AdConfig();

    public int expiryMillis;
    public com.dalmeria.sdk.message.ReportFilterSet reportFilters;

    public AdConfig() {
    }

    public static Parser<AdConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public AdConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (expiryMillis != 0) output.writeInt32(1, expiryMillis);
        if (reportFilters != null) output.writeMessage(2, reportFilters);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // Tag 8 is field 1 with varint wire type (1 << 3 | 0); tag 18 is field 2
            // length-delimited (2 << 3 | 2).
            case 8:
                expiryMillis = input.readInt32();
                return true;
            case 18:
                // A field 2 that appears again is merged into the set already read rather than
                // replacing it.
                reportFilters = merged(reportFilters, input.readMessage(com.dalmeria.sdk.message.ReportFilterSet.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            default:
                return false;
        }
    }
}
