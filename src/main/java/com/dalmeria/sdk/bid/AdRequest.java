/*
 * Collects the fields of a ReportEnvelope: the ad unit, placement, request and user ids, format,
 * size, timing, result and error code, and a MediationResult. buildPartial hands the builder to
 * the ReportEnvelope constructor, then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of ReportEnvelope.
 */
public final class AdRequest extends WireBuilder<ReportEnvelope> {
    public String adUnitId = "";
    public String placementId = "";
    public String bundleId = "";
    public String requestId = "";
    public String impressionId = "";
    public String appVersion = "";
    public String userId = "";
    public String publisherId = "";
    public String nonce = "";
    public int format;
    public int timeout;
    public int adType;
    public int impType;
    public int pubId;
    public int priority;
    public int width;
    public int height;
    public int result;
    public int errorCode;
    public long startTime;
    /**
     * Stays null until a caller sets it; every other field starts at 0 or an empty string.
     */
    public MediationResult mediation;

    public AdRequest() {
        super(ReportEnvelope.DEFAULT_INSTANCE);
    }

    @Override
    public ReportEnvelope buildPartial() {
        ReportEnvelope message = new ReportEnvelope(this);
        onBuilt();
        return message;
    }
}
