/*
 * Builder of Device that starts from the default instance. mergeFrom calls merge with another
 * Device and returns this builder for chaining.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of Device.
 */
public final class DeviceBuilder extends WireBuilder<Device> {
    public DeviceBuilder() {
        super(Device.DEFAULT_INSTANCE);
    }

    public DeviceBuilder mergeFrom(Device other) {
        merge(other);
        return this;
    }
}
