/*
 * Stores the reporting player view on the presenter, then maps the started, paused, completed and
 * released states to the matching presenter callbacks. Any other state only updates the view.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.view.VideoPlayerView;

/**
 * Hands the player's start, pause, end and release to the presenter.
 */
public final class VideoStateChangeListener implements VideoPlayerView.StateChangeListener {
    public final VideoPlayPresenter presenter;

    public VideoStateChangeListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStateChanged(VideoPlayerView view, int state) {
        // Set before dispatch, so each presenter callback sees the player that changed state.
        presenter.videoView = view;
        switch (state) {
            case VideoPlayerView.STATE_STARTED:
                presenter.onVideoStart();
                break;
            case VideoPlayerView.STATE_PAUSED:
                presenter.onVideoPaused();
                break;
            case VideoPlayerView.STATE_COMPLETED:
                presenter.onVideoComplete();
                break;
            case VideoPlayerView.STATE_RELEASED:
                presenter.onVideoRelease();
                break;
            default:
                break;
        }
    }
}
