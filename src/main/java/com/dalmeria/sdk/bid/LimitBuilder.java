/*
 * Builds a Limit starting from Limit.DEFAULT_INSTANCE; mergeFrom hands the other Limit to merge
 * and returns this.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of Limit.
 */
public final class LimitBuilder extends WireBuilder<Limit> {
    public LimitBuilder() {
        super(Limit.DEFAULT_INSTANCE);
    }

    public LimitBuilder mergeFrom(Limit other) {
        merge(other);
        return this;
    }
}
