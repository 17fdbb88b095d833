/*
 * Decodes an AdResponse2 from protobuf wire format with the same tag-switch loop as
 * AdRequestParser. Fields 1 to 3 are scalars, field 4 is an embedded AdRequest2 merged across
 * repeats, and every other tag is kept as an unknown field. The finally block attaches the unknown
 * fields even when parsing fails.
 */
package com.dalmeria.sdk.bid;

import java.io.IOException;

public final class AdResponseParser extends com.google.protobuf.AbstractParser<AdResponse2> {
    @Override
    public final AdResponse2 parsePartialFrom(com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
        AdResponse2 resp = new AdResponse2();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // Tag 8 is field 1 as a varint, 18 is field 2 length-delimited, 24 is field 3
                // varint, and 34 is field 4 length-delimited. 0 marks the end of input.
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    done = true;
                    break;
                default:
                    // mergeFieldFrom returns false on an end-group tag, which stops the loop.
                    if (!unknownFields.mergeFieldFrom(tag, input)) {
                        done = true;
                    }
                    break;
                case 8:
                    resp.code = input.readEnum();
                    break;
                case 18:
                    resp.message = input.readStringRequireUtf8();
                    break;
                case 24:
                    resp.timestamp = input.readInt64();
                    break;
                // A second field 4 is merged into the first through a ConfigBuilder rather than
                // replacing it. A default instance starts from an empty builder.
                case 34:
                    ConfigBuilder subBuilder = null;
                    if (resp.extra != null) {
                        subBuilder = resp.extra == AdRequest2.defaultInstance ? new ConfigBuilder() : new ConfigBuilder().mergeFrom(resp.extra);
                    }
                    resp.extra = (AdRequest2) input.readMessage(AdRequest2.parser, extensionRegistry);
                    if (subBuilder != null) {
                        subBuilder.mergeFrom(resp.extra);
                        resp.extra = subBuilder.buildPartial();
                    }

                    break;
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(resp);
        } catch (com.google.protobuf.UninitializedMessageException e) {
            throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(resp);
        } catch (IOException e) {
            throw new com.google.protobuf.InvalidProtocolBufferException(e).setUnfinishedMessage(resp);
        } finally {
            resp.setUnknownFields(unknownFields.build());
        }
        return resp;
    }
}
