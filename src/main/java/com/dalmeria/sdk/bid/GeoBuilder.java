/*
 * Builds a Geo starting from Geo.DEFAULT_INSTANCE; mergeFrom hands the other Geo to merge and
 * returns this.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of Geo.
 */
public final class GeoBuilder extends WireBuilder<Geo> {
    public GeoBuilder() {
        super(Geo.DEFAULT_INSTANCE);
    }

    public GeoBuilder mergeFrom(Geo other) {
        merge(other);
        return this;
    }
}
