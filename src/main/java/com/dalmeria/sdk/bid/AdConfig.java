/*
 * Holds one screen's drawing settings as eleven int fields and turns them to and from protobuf
 * wire format. writeFields writes each nonzero field as an int32 under field numbers 1 to 11, in
 * declaration order, and readField maps each incoming tag back to the same field. The shared
 * DEFAULT_INSTANCE has every field at 0; getDefaultInstanceForType returns it, and parser() hands
 * it to a WireParser.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * How one screen of a full-screen ad is drawn: CTA style and animation, touch areas, background, the
 * delay and countdown of the close button, and the layout type.
 */
public final class AdConfig extends WireMessage {
    public static final AdConfig DEFAULT_INSTANCE = new AdConfig();

    public int animationMode;
    public int buttonStyle;
    public int animated;
    public int showMedia;
    public int interactive;
    public int labelMode;
    public int backgroundType;
    public int delaySeconds;
    public int renderType;
    public int seconds;
    public int layoutType;

    public AdConfig() {
    }

    public static Parser<AdConfig> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public AdConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A field equal to 0 is not written, as proto3 leaves defaults off the wire. Reading then
     * leaves that field at 0, so a zero still survives the round trip.
     */
    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (animationMode != 0) output.writeInt32(1, animationMode);
        if (buttonStyle != 0) output.writeInt32(2, buttonStyle);
        if (animated != 0) output.writeInt32(3, animated);
        if (showMedia != 0) output.writeInt32(4, showMedia);
        if (interactive != 0) output.writeInt32(5, interactive);
        if (labelMode != 0) output.writeInt32(6, labelMode);
        if (backgroundType != 0) output.writeInt32(7, backgroundType);
        if (delaySeconds != 0) output.writeInt32(8, delaySeconds);
        if (renderType != 0) output.writeInt32(9, renderType);
        if (seconds != 0) output.writeInt32(10, seconds);
        if (layoutType != 0) output.writeInt32(11, layoutType);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        // Each tag is the field number shifted left three bits plus wire type 0 for varints. So
        // field 1 is 8, field 8 (delaySeconds) is 8 << 3 = 64, and field 11 is 88. Any other tag
        // returns false and is left to the caller.
        switch (tag) {
            case 8:
                animationMode = input.readInt32();
                return true;
            case 16:
                buttonStyle = input.readInt32();
                return true;
            case 24:
                animated = input.readInt32();
                return true;
            case 32:
                showMedia = input.readInt32();
                return true;
            case 40:
                interactive = input.readInt32();
                return true;
            case 48:
                labelMode = input.readInt32();
                return true;
            case 56:
                backgroundType = input.readInt32();
                return true;
            case 64:
                delaySeconds = input.readInt32();
                return true;
            case 72:
                renderType = input.readInt32();
                return true;
            case 80:
                seconds = input.readInt32();
                return true;
            case 88:
                layoutType = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
