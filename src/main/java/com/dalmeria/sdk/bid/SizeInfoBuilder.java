/*
 * Builds SizeInfo messages from the default instance; mergeFrom folds another message in and
 * returns this builder so calls can be chained.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of SizeInfo.
 */
public final class SizeInfoBuilder extends WireBuilder<SizeInfo> {
    public SizeInfoBuilder() {
        super(SizeInfo.DEFAULT_INSTANCE);
    }

    public SizeInfoBuilder mergeFrom(SizeInfo other) {
        merge(other);
        return this;
    }
}
