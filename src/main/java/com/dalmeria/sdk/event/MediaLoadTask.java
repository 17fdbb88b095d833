package com.dalmeria.sdk.event;

import com.dalmeria.sdk.render.AdEventHandler;

/**
 * A click on an ad with a creative id, with its interaction record and video click.
 */
public final class MediaLoadTask {
    public final String adId;
    public final AdEventHandler dispatcher;
    public final int duration;
    public final int action;
    public final long time;
    public final MediaCallback callback;
    public final MediaRequest request;

    public MediaLoadTask(String adId, AdEventHandler dispatcher, int duration, int action, long time, MediaCallback callback, MediaRequest request) {
        this.adId = adId;
        this.dispatcher = dispatcher;
        this.duration = duration;
        this.action = action;
        this.time = time;
        this.callback = callback;
        this.request = request;
    }
}
