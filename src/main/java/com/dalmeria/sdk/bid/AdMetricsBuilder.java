/*
 * Collects the values of an AdMetrics message in public fields; strings start empty rather than
 * null and numbers start at 0. buildPartial passes the builder to the AdMetrics constructor, then
 * calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.AdMetrics;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of AdMetrics.
 */
public final class AdMetricsBuilder extends WireBuilder<AdMetrics> {
    public float duration;
    public int impressionCost;
    public int loadCost;
    public int videoStatus;
    public int videoDuration;
    public int videoPlayCount;
    public String size = "";
    public String videoTrack = "";

    public AdMetricsBuilder() {
        super(AdMetrics.DEFAULT_INSTANCE);
    }

    @Override
    public AdMetrics buildPartial() {
        AdMetrics message = new AdMetrics(this);
        onBuilt();
        return message;
    }
}
