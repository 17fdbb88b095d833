/*
 * Builder of App that starts from its default instance. mergeFrom calls merge with another App and
 * returns this builder for chaining.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of App.
 */
public final class AppBuilder extends WireBuilder<App> {
    public AppBuilder() {
        super(App.DEFAULT_INSTANCE);
    }

    public AppBuilder mergeFrom(App other) {
        merge(other);
        return this;
    }
}
