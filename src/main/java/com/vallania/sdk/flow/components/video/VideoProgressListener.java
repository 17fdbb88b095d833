/*
 * Copies each progress callback into the presenter: position, duration, the furthest position
 * reached and the completion ratio.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.view.VideoPlayerView;

/**
 * Keeps the presenter's position, watch time and completion up to date.
 */
public final class VideoProgressListener implements VideoPlayerView.ProgressListener {
    public final VideoPlayPresenter presenter;

    public VideoProgressListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onProgress(VideoPlayerView view, long positionMs, long durationMs) {
        VideoPlayPresenter p = presenter;
        p.videoView = view;
        p.videoPosition = (int) positionMs;
        p.videoDuration = durationMs;
        // Kept as a maximum, so seeking back doesn't lower the watched time.
        p.watchDuration = Math.max(p.watchDuration, positionMs);
        // Capped at 1, and 0 while the duration is unknown; for example, 7500 of 15000 ms gives
        // 0.5.
        p.completionRate = durationMs > 0 ? Math.min(1f, positionMs / (float) durationMs) : 0f;
    }
}
