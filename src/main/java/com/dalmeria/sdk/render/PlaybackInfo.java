package com.dalmeria.sdk.render;

/**
 * What is played: size, length and format of the video, and where it is read from.
 */
public final class PlaybackInfo {
    public final long timestamp;
    public final int width;
    public final int height;
    public final long duration;
    public final String format;
    public String mediaSource;

    public PlaybackInfo(long timestamp, int width, int height, long duration, String format) {
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.format = format;
    }
}
