/*
 * Holds the ad-info texts as four UTF-8 protobuf strings, fields 1 to 4, decoded through parser()
 * and readField and encoded by writeFields. Only infoText and infoLink have getters; advertiser
 * and language are reached through their public fields.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Ad-info block: the text and link behind the ad options icon, the advertiser named beside the ad
 * label and the language of the ad.
 */
public final class SizeInfo extends WireMessage {
    public static final SizeInfo DEFAULT_INSTANCE = new SizeInfo();

    /**
     * Each string defaults to "" so an absent field reads as empty and writeFields can test
     * isEmpty; a null value would make writeFields throw.
     */
    public String infoText = "";
    public String infoLink = "";
    public String advertiser = "";
    public String language = "";

    public SizeInfo() {
    }

    public static Parser<SizeInfo> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public SizeInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public SizeInfoBuilder newBuilder() {
        return new SizeInfoBuilder();
    }

    public String getInfoText() {
        return infoText;
    }

    public String getInfoLink() {
        return infoLink;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Empty strings are skipped, so a block with only infoText set serializes to a single tag
        // 10 entry.
        if (!infoText.isEmpty()) output.writeString(1, infoText);
        if (!infoLink.isEmpty()) output.writeString(2, infoLink);
        if (!advertiser.isEmpty()) output.writeString(3, advertiser);
        if (!language.isEmpty()) output.writeString(4, language);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // String tags are field<<3|2, giving 10, 18, 26 and 34; invalid UTF-8 makes
            // readStringRequireUtf8 fail the parse.
            case 10:
                infoText = input.readStringRequireUtf8();
                return true;
            case 18:
                infoLink = input.readStringRequireUtf8();
                return true;
            case 26:
                advertiser = input.readStringRequireUtf8();
                return true;
            case 34:
                language = input.readStringRequireUtf8();
                return true;
            default:
                return false;
        }
    }
}
