/*
 * Builder of AdSlotSettings that starts from the default instance. mergeFrom hands another message
 * to merge and returns this builder, so calls can be chained.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of AdSlotSettings.
 */
public final class AdSlotSettingsBuilder extends WireBuilder<AdSlotSettings> {
    public AdSlotSettingsBuilder() {
        super(AdSlotSettings.DEFAULT_INSTANCE);
    }

    public AdSlotSettingsBuilder mergeFrom(AdSlotSettings other) {
        merge(other);
        return this;
    }
}
