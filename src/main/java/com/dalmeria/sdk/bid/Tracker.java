/*
 * A hand-written protobuf message with a single string field, the URL. writeFields emits field 1
 * only when url is non-empty, so a default tracker writes nothing. readField fills url from tag
 * 10.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * One tracking URL of an ad; it may hold macros such as __AUCTION_PRICE__.
 */
public final class Tracker extends WireMessage {
    public static final Tracker DEFAULT_INSTANCE = new Tracker();

    public String url = "";

    public Tracker() {
    }

    public static Parser<Tracker> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public Tracker getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (!url.isEmpty()) output.writeString(1, url);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // Tag 10 is field 1 with wire type 2, length-delimited (1 << 3 | 2). The string must
            // be valid UTF-8 or the read throws.
            case 10:
                url = input.readStringRequireUtf8();
                return true;
            default:
                // Any other tag returns false, leaving that field to the caller.
                return false;
        }
    }
}
