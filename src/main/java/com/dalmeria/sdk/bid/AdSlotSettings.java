/*
 * Groups up to three AdConfig screens (end card, video countdown and overlay) and reads and writes
 * them as nested protobuf messages under field numbers 1 to 3. A screen that is absent stays null,
 * is not written, and is what isEnabled, hasCountdown and hasOverlay test. When a screen is read,
 * any value read before is handed to merged together with the new one, so a field that repeats in
 * the bytes does not simply replace the earlier one.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Screen settings of a full-screen ad: the end card (config), the video screen (countdown) and the
 * overlay.
 */
public final class AdSlotSettings extends WireMessage {
    public static final AdSlotSettings DEFAULT_INSTANCE = new AdSlotSettings();

    public AdConfig config;
    public AdConfig countdown;
    public AdConfig overlay;

    public AdSlotSettings() {
    }

    public static Parser<AdSlotSettings> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public AdSlotSettings getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AdSlotSettingsBuilder newBuilder() {
        return new AdSlotSettingsBuilder();
    }

    /**
     * Settings count as enabled only when the end-card config is present; a countdown or overlay
     * on its own does not enable them.
     */
    public boolean isEnabled() {
        return config != null;
    }

    public boolean hasCountdown() {
        return countdown != null;
    }

    public boolean hasOverlay() {
        return overlay != null;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (config != null) output.writeMessage(1, config);
        if (countdown != null) output.writeMessage(2, countdown);
        if (overlay != null) output.writeMessage(3, overlay);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        // These tags use wire type 2 for length-delimited nested messages: (1 << 3) | 2 = 10, then
        // 18 and 26 for fields 2 and 3. Each nested message is parsed with AdConfig.parser() and
        // an empty extension registry.
        switch (tag) {
            case 10:
                config = merged(config, input.readMessage(AdConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 18:
                countdown = merged(countdown, input.readMessage(AdConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 26:
                overlay = merged(overlay, input.readMessage(AdConfig.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            default:
                return false;
        }
    }
}
