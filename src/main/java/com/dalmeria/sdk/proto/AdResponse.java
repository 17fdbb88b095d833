/*
 * Carries the AD_RESPONSE_CALLBACK report: parse and load timings, the response type, video
 * progress and count figures, codes, a timeout stage and two strings. Its values are copied from
 * an AdResponseBuilder2 and written as proto3 fields 1 to 14 in number order, each skipped when it
 * holds its default.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.AdResponseBuilder2;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * AD_RESPONSE_CALLBACK report: how the answer of the ad server was turned into an ad.
 */
public final class AdResponse extends WireMessage {
    public static final AdResponse DEFAULT_INSTANCE = new AdResponse();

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

    public AdResponse() {
    }

    /**
     * Copies each of the fourteen builder fields. A field added to the builder must also be copied
     * here and written in writeFields, or it never reaches the wire.
     */
    public AdResponse(AdResponseBuilder2 builder) {
        super(builder);
        totalTime = builder.totalTime;
        parseCost = builder.parseCost;
        loadCost = builder.loadCost;
        mdLoadCost = builder.mdLoadCost;
        mdExtraCost = builder.mdExtraCost;
        resType = builder.resType;
        videoProgress = builder.videoProgress;
        hasVideo = builder.hasVideo;
        viewCount = builder.viewCount;
        eventCode = builder.eventCode;
        errorCode = builder.errorCode;
        timeoutStage = builder.timeoutStage;
        appInfo = builder.appInfo;
        errorMessage = builder.errorMessage;
    }

    @Override
    public AdResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AdResponseBuilder2 newBuilder() {
        return new AdResponseBuilder2();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Fields go out in the number order the base class asks of writeFields. getSerializedSize,
        // equals and hashCode all work from these bytes, so two reports are equal only if every
        // written field matches.
        if (totalTime != 0) output.writeInt32(1, totalTime);
        if (parseCost != 0) output.writeInt32(2, parseCost);
        if (loadCost != 0) output.writeInt32(3, loadCost);
        if (mdLoadCost != 0) output.writeInt32(4, mdLoadCost);
        if (mdExtraCost != 0) output.writeInt32(5, mdExtraCost);
        if (resType != 0) output.writeInt32(6, resType);
        if (videoProgress != 0) output.writeInt32(7, videoProgress);
        if (hasVideo != 0) output.writeInt32(8, hasVideo);
        if (viewCount != 0) output.writeInt32(9, viewCount);
        if (eventCode != 0) output.writeInt32(10, eventCode);
        if (errorCode != 0) output.writeInt32(11, errorCode);
        if (timeoutStage != 0) output.writeInt32(12, timeoutStage);
        if (!appInfo.isEmpty()) output.writeString(13, appInfo);
        if (!errorMessage.isEmpty()) output.writeString(14, errorMessage);
    }
}
