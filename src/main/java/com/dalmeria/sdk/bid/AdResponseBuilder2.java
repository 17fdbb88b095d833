/*
 * Collects the values of an AdResponse: stage timings, response type, video progress, view count,
 * event and error codes, and an error message. Strings start empty and numbers at 0. buildPartial
 * hands the builder to the AdResponse constructor, then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.AdResponse;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of AdResponse.
 */
public final class AdResponseBuilder2 extends WireBuilder<AdResponse> {
    public int totalTime;
    public int parseCost;
    public int loadCost;
    public int mdLoadCost;
    public int mdExtraCost;
    public int resType;
    public int videoProgress;
    public int hasVideo;
    public int viewCount;
    public int eventCode;
    public int errorCode;
    public int timeoutStage;
    public String appInfo = "";
    public String errorMessage = "";

    public AdResponseBuilder2() {
        super(AdResponse.DEFAULT_INSTANCE);
    }

    @Override
    public AdResponse buildPartial() {
        AdResponse message = new AdResponse(this);
        onBuilt();
        return message;
    }
}
