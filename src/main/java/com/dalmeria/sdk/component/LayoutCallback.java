/*
 * On each layout pass, fits the media view inside the container at the video's aspect ratio, using
 * the session's PlaybackInfo. It does nothing while the view or the playback info is missing, or
 * any size is zero.
 */
package com.dalmeria.sdk.component;

import android.view.View;
import android.view.ViewGroup;

import com.dalmeria.sdk.render.PlaybackInfo;

/**
 * Sizes the media view to the video's shape within the layout, on each layout pass.
 */
public final class LayoutCallback {
    public final AdRenderer renderer;

    public LayoutCallback(AdRenderer renderer) {
        this.renderer = renderer;
    }

    public void onLayout(View container) {
        View media = renderer.mediaView;
        PlaybackInfo playback = renderer.adSession.getPlaybackInfo();
        if (media == null || playback == null || playback.width <= 0 || playback.height <= 0
                || container.getWidth() == 0 || container.getHeight() == 0) {
            return;
        }
        // The smaller ratio makes both sides fit. Example: a 1920x1080 video in a 1080x1920
        // container scales by 0.5625 to 1080x608 (607.5 rounded).
        float scale = Math.min((float) container.getWidth() / playback.width, (float) container.getHeight() / playback.height);
        int width = Math.round(playback.width * scale);
        int height = Math.round(playback.height * scale);
        ViewGroup.LayoutParams params = media.getLayoutParams();
        // Params are set only when the size changes, since setLayoutParams requests another layout
        // and would otherwise trigger a new pass each time.
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            media.setLayoutParams(params);
        }
    }
}
