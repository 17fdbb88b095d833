/*
 * Holds a banner creative's markup string, width and height, written to and read from protobuf
 * wire format as fields 1 to 3. Empty markup and zero sizes are left off the wire and read back as
 * the same defaults. getMarkup returns the string as stored, which is empty when it was never set.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Banner creative of an ad: the HTML markup or a page URL, and its size in dp.
 */
public final class App extends WireMessage {
    public static final App DEFAULT_INSTANCE = new App();

    public String markup = "";
    public int width;
    public int height;

    public App() {
    }

    public static Parser<App> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public App getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AppBuilder newBuilder() {
        return new AppBuilder();
    }

    public String getMarkup() {
        return markup;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (!markup.isEmpty()) output.writeString(1, markup);
        if (width != 0) output.writeInt32(2, width);
        if (height != 0) output.writeInt32(3, height);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        // Tag 10 is field 1 as a length-delimited string; 16 and 24 are fields 2 and 3 as varints.
        // readStringRequireUtf8 makes the read fail on bytes that are not valid UTF-8.
        switch (tag) {
            case 10:
                markup = input.readStringRequireUtf8();
                return true;
            case 16:
                width = input.readInt32();
                return true;
            case 24:
                height = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
