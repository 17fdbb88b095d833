/*
 * Builder of Bounds that starts from the default instance. mergeFrom calls merge with another
 * Bounds and returns this builder for chaining.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of Bounds.
 */
public final class BoundsBuilder extends WireBuilder<Bounds> {
    public BoundsBuilder() {
        super(Bounds.DEFAULT_INSTANCE);
    }

    public BoundsBuilder mergeFrom(Bounds other) {
        merge(other);
        return this;
    }
}
