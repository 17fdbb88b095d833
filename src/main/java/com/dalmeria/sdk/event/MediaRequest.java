package com.dalmeria.sdk.event;

import com.dalmeria.sdk.render.AdEventHandler;

/**
 * A click on a video ad: the VAST ad, how its video plays, the kind of click and when it came.
 */
public final class MediaRequest {
    public final String tagId;
    public final AdEventHandler dispatcher;
    public final int playMode;
    public final int type;
    public final long offset;
    public final MediaCallback callback;

    public MediaRequest(String tagId, AdEventHandler dispatcher, int playMode, int type, long offset, MediaCallback callback) {
        this.tagId = tagId;
        this.dispatcher = dispatcher;
        this.playMode = playMode;
        this.type = type;
        this.offset = offset;
        this.callback = callback;
    }
}
