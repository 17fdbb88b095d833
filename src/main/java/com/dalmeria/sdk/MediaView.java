/*
 * Shows a video ad: createViewImpl supplies a VideoViewImpl, and setVideo fills it with one
 * full-size player and a controller for the URI given.
 */
package com.dalmeria.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.dalmeria.sdk.api.VideoController;
import com.dalmeria.sdk.base.AdViewWrapper;
import com.dalmeria.sdk.feedback.AdView;
import com.dalmeria.sdk.feedback.VideoControllerImpl;
import com.dalmeria.sdk.feedback.VideoViewImpl;
import com.dalmeria.sdk.player.VideoPlayer;

/**
 * Shows an ad's video.
 */
public class MediaView extends AdViewWrapper {
    /**
     * Null until setVideo runs, so getVideoController returns null before then.
     */
    private VideoControllerImpl controller;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final AdView createViewImpl() {
        return new VideoViewImpl(this);
    }

    /**
     * Puts a player for the video in the view; the controller plays it.
     */
    public final VideoPlayer setVideo(Uri uri) {
        // The cast expects the impl made by createViewImpl, which is final so subclasses cannot
        // swap it.
        VideoViewImpl impl = (VideoViewImpl) getViewImpl();
        // The player is created and added only once; later calls reuse it and replace its URI and
        // controller.
        if (impl.player == null) {
            impl.player = new VideoPlayer(getContext());
            addView(impl.player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        impl.player.setVideoURI(uri);
        controller = new VideoControllerImpl(impl.player);
        return impl.player;
    }

    public final VideoController getVideoController() {
        return controller;
    }
}
