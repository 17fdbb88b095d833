package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.view.VideoPlayerView;

/**
 * The video's first frame: for ads whose impression counts there (standard 1), the first frame
 * and the impression are reported.
 */
public final class FirstFrameListener implements VideoPlayerView.FirstFrameListener {
    public final VideoPlayPresenter presenter;

    public FirstFrameListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFirstFrame(VideoPlayerView view) {
        VideoPlayPresenter p = presenter;
        p.videoView = view;
        p.frameReady = true;
        if (p.impStandard == 1) {
            p.reportFirstFrame();
            p.trackImpStandard(p.impStandard);
        }
    }
}
