/*
 * A protobuf-encoded message holding a list of int32 report codes in field 1, built through
 * parser() and queried with contains.
 */
package com.dalmeria.sdk.message;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The report codes that are sent.
 */
public final class ReportFilterSet extends WireMessage {
    public static final ReportFilterSet DEFAULT_INSTANCE = new ReportFilterSet();

    public List<Integer> codes = Collections.emptyList();

    public ReportFilterSet() {
    }

    public static Parser<ReportFilterSet> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public ReportFilterSet getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public boolean contains(int code) {
        return codes.contains(code);
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Each code is written as its own tag-and-varint entry, the unpacked form that readField
        // handles under tag 8.
        for (Integer value : codes) output.writeInt32(1, value);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // Tag 8 is field 1 sent as one varint; tag 10 is field 1 packed as a length followed
            // by a run of varints.
            case 8:
                codes = appended(codes, input.readInt32());
                return true;
            case 10: {
                // The limit ends the loop at the end of the packed run: codes 3 and 5 arrive as
                // length 2 with one byte each, so the loop reads twice.
                int limit = input.pushLimit(input.readRawVarint32());
                while (input.getBytesUntilLimit() > 0) codes = appended(codes, input.readInt32());
                input.popLimit(limit);
                return true;
            }
            default:
                return false;
        }
    }
}
