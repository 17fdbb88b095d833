package com.vallania.sdk.base.network.bean;

/**
 * Video events reported to the player and the tracking urls.
 */
public enum VideoEventType {
    start, pause, resume, complete, close, mute, unmute
}
