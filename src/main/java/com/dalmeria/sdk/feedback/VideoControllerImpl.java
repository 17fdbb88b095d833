/*
 * Forwards play and pause to the player's play-when-ready flag. The player field is public and may
 * be null or replaced later, and each call does nothing while it is null.
 */
package com.dalmeria.sdk.feedback;

import com.dalmeria.sdk.api.VideoController;
import com.dalmeria.sdk.player.VideoPlayer;

/**
 * Plays and pauses the player of a media view.
 */
public final class VideoControllerImpl implements VideoController {
    public VideoPlayer player;

    public VideoControllerImpl(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(Boolean.TRUE);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(Boolean.FALSE);
        }
    }
}
