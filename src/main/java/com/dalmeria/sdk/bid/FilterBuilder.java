/*
 * Builds a Filter starting from Filter.DEFAULT_INSTANCE; mergeFrom hands the other Filter to merge
 * and returns this for chaining.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of Filter.
 */
public final class FilterBuilder extends WireBuilder<Filter> {
    public FilterBuilder() {
        super(Filter.DEFAULT_INSTANCE);
    }

    public FilterBuilder mergeFrom(Filter other) {
        merge(other);
        return this;
    }
}
