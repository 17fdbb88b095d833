/*
 * On a playback error, stores the failing player view on the presenter and tracks "video_error"
 * with the error text. It then reports a ComponentError with code 30107 and the same text, and
 * finally asks the presenter to show the close button and finish the activity.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.util.ComponentErrorReporter;
import com.vallania.sdk.base.common.video.view.VideoPlayerView;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

/**
 * A video that can't play: tracked, reported as a show error, and the ad closes.
 */
public final class VideoErrorListener implements VideoPlayerView.ErrorListener {
    public final VideoPlayPresenter presenter;

    public VideoErrorListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(VideoPlayerView view, String error) {
        presenter.videoView = view;
        TrackManager.getInstance().track(new TrackEvent(presenter.componentContext, "video_error").putParam("describe", error));
        ComponentErrorReporter.report(presenter.componentContext, ComponentError.createCustomInternalMsg(30107, error));
        // Closing comes last, after the event and the report are sent.
        presenter.showCloseButtonAndFinishActivity();
    }
}
