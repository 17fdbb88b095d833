/*
 * Builds a MediationResult despite its name: buildPartial passes the three strings through the
 * MediationResult builder constructor, which copies them, and then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of MediationResult.
 */
public final class MediationInfoBuilder extends WireBuilder<MediationResult> {
    public String mediationName = "";
    public String mediationVersion = "";
    public String adapterVersion = "";

    public MediationInfoBuilder() {
        super(MediationResult.DEFAULT_INSTANCE);
    }

    @Override
    public MediationResult buildPartial() {
        MediationResult message = new MediationResult(this);
        onBuilt();
        return message;
    }
}
