package com.dalmeria.sdk.bid;

import java.io.IOException;

/**
 * Reads AdResponse2 from the wire. Tags are (field << 3) | wire type, so 8 = field 1 varint, 18 =
 * field 2 length-delimited, 24 = field 3 varint and 34 = field 4 message.
 */
public final class AdResponseParser extends com.dalmeria.sdk.f0.AbstractParser {
    @Override
    public final Object parsePartialFrom(com.dalmeria.sdk.f0.CodedInputStream input,
        com.dalmeria.sdk.f0.ExtensionRegistryLite extensionRegistry)
        throws com.dalmeria.sdk.f0.InvalidProtocolBufferException {
        AdResponse2 resp = new AdResponse2();
        // A null registry is rejected only after the empty message has been allocated.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.dalmeria.sdk.f0.G2 unknownFields = new com.dalmeria.sdk.f0.G2();
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                // Tag 0 means the end of input.
                case 0:
                    done = true;
                    break;
                default:
                    // Unrecognized fields are kept. When mergeFieldFrom returns false (an
                    // end-group tag), parsing stops.
                    if (!unknownFields.mergeFieldFrom(tag, input)) {
                        done = true;
                    }
                    break;
                case 8:
                    resp.code = input.f();
                    break;
                case 18:
                    resp.message = input.r();
                    break;
                case 24:
                    resp.timestamp = input.u();
                    break;
                case 34:
                    AdRequest2Builder subBuilder = null;
                    // A repeated field 4 merges into the earlier value rather than replacing it.
                    if (resp.extra != null) {
                        subBuilder = resp.extra == AdRequest2.defaultInstance ? new AdRequest2Builder() : new AdRequest2Builder().mergeFrom(resp.extra);
                    }
                    resp.extra = (AdRequest2) input.readMessage(AdRequest2.parser, extensionRegistry);
                    if (subBuilder != null) {
                        subBuilder.mergeFrom(resp.extra);
                        resp.extra = subBuilder.buildPartial();
                    }

                    break;
                }
            }
        } catch (com.dalmeria.sdk.f0.InvalidProtocolBufferException e) {
            // Attaches the partly parsed message so callers can recover whatever fields were read.
            e.unfinishedMessage = resp;
            throw e;
        } catch (com.dalmeria.sdk.f0.UninitializedMessageException e) {
            com.dalmeria.sdk.f0.InvalidProtocolBufferException failure =
                new com.dalmeria.sdk.f0.InvalidProtocolBufferException(e.getMessage());
            failure.unfinishedMessage = resp;
            throw failure;
        } catch (IOException e) {
            com.dalmeria.sdk.f0.InvalidProtocolBufferException failure =
                new com.dalmeria.sdk.f0.InvalidProtocolBufferException(e);
            failure.unfinishedMessage = resp;
            throw failure;
        } finally {
            // Runs on both success and failure, so even the unfinished message carries the unknown
            // fields read so far.
            resp.unknownFields = unknownFields.c();
        }
        return resp;
    }
}
