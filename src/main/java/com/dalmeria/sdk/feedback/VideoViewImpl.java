package com.dalmeria.sdk.feedback;

import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.player.VideoPlayer;

/**
 * The media view's implementation: the player in it; all of it counts as the video area.
 */
public final class VideoViewImpl implements AdView {
    public final MediaView view;
    public VideoPlayer player;

    public VideoViewImpl(MediaView view) {
        this.view = view;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    @Override
    public Object getAreaTag(int x, int y) {
        return view.getTag();
    }
}
