package com.dalmeria.sdk.api;

/**
 * Plays and pauses an ad's video.
 */
public interface VideoController {
    void play();

    void pause();
}
