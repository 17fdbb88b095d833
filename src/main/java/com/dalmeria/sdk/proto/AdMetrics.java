/*
 * Carries the IMPRESSION report's figures, copied from an AdMetricsBuilder, and writes them as
 * proto3 fields 1 to 8, skipping each that holds its default. It has no readField of its own, so
 * the base class's mergeFrom keeps every field it reads among the unknown fields rather than in
 * these public fields.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.AdMetricsBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * IMPRESSION report.
 */
public final class AdMetrics extends WireMessage {
    public static final AdMetrics DEFAULT_INSTANCE = new AdMetrics();

    public float duration;
    public int impressionCost;
    public int loadCost;
    public int videoStatus;
    public int videoDuration;
    public int videoPlayCount;
    public String size = "";
    public String videoTrack = "";

    public AdMetrics() {
    }

    public AdMetrics(AdMetricsBuilder builder) {
        super(builder);
        duration = builder.duration;
        impressionCost = builder.impressionCost;
        loadCost = builder.loadCost;
        videoStatus = builder.videoStatus;
        videoDuration = builder.videoDuration;
        videoPlayCount = builder.videoPlayCount;
        size = builder.size;
        videoTrack = builder.videoTrack;
    }

    @Override
    public AdMetrics getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AdMetricsBuilder newBuilder() {
        return new AdMetricsBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Compared by raw bits so that only +0.0 is skipped: -0.0f has bits 0x80000000 and is
        // still written, which keeps its sign.
        if (Float.floatToRawIntBits(duration) != 0) output.writeFloat(1, duration);
        if (impressionCost != 0) output.writeInt32(2, impressionCost);
        if (loadCost != 0) output.writeInt32(3, loadCost);
        if (videoStatus != 0) output.writeInt32(4, videoStatus);
        if (videoDuration != 0) output.writeInt32(5, videoDuration);
        if (videoPlayCount != 0) output.writeInt32(6, videoPlayCount);
        if (!size.isEmpty()) output.writeString(7, size);
        if (!videoTrack.isEmpty()) output.writeString(8, videoTrack);
    }
}
