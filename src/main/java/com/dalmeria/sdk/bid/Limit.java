/*
 * Holds an ad's auction data as a protobuf message: win trackers (field 1) and loss trackers
 * (field 2), both repeated Tracker messages, plus the bid price (field 3, a double). writeFields
 * emits one entry per list element in list order. readField passes each Tracker occurrence it
 * reads to appended along with the list so far.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Auction block of an ad: its bid price and the trackers told when the ad wins or loses.
 */
public final class Limit extends WireMessage {
    public static final Limit DEFAULT_INSTANCE = new Limit();

    /**
     * Both lists start as the immutable Collections.emptyList(), so readField reassigns them with
     * what appended returns instead of adding in place.
     */
    public List<Tracker> winLimits = Collections.emptyList();
    public List<Tracker> lossLimits = Collections.emptyList();
    public double price;

    public Limit() {
    }

    public static Parser<Limit> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public Limit getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public LimitBuilder newBuilder() {
        return new LimitBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        for (Tracker value : winLimits) output.writeMessage(1, value);
        for (Tracker value : lossLimits) output.writeMessage(2, value);
        // Raw bits are compared instead of price != 0, so -0.0 (sign bit set, bits nonzero) is
        // written while +0.0 is skipped.
        if (Double.doubleToRawLongBits(price) != 0) output.writeDouble(3, price);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            case 10:
                winLimits = appended(winLimits, input.readMessage(Tracker.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 18:
                lossLimits = appended(lossLimits, input.readMessage(Tracker.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            // 25 is field 3 with wire type 1, fixed 64-bit (3<<3|1), which is what writeDouble
            // emits.
            case 25:
                price = input.readDouble();
                return true;
            default:
                return false;
        }
    }
}
