package com.dalmeria.sdk.interaction;

import com.dalmeria.sdk.event.MediaCallback;

/**
 * One interaction with an ad: its creative, the ad, the promotion's length, the kind of action and
 * when.
 */
public final class InteractionEvent implements MediaCallback {
    public final String adId;
    public final InteractionContext context;
    public final int duration;
    public final int action;
    public final long time;

    public InteractionEvent(String adId, InteractionContext context, int duration, int action, long time) {
        this.adId = adId;
        this.context = context;
        this.duration = duration;
        this.action = action;
        this.time = time;
    }
}
