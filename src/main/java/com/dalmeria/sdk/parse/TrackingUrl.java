package com.dalmeria.sdk.parse;

/**
 * A VAST tracking URL: the event it is for and, for progress events, when in the video (ms).
 */
public final class TrackingUrl {
    public final String event;
    public final String url;
    public final long offsetMs;

    public TrackingUrl(String event, String url, long offsetMs) {
        this.event = event;
        this.url = url;
        this.offsetMs = offsetMs;
    }
}
