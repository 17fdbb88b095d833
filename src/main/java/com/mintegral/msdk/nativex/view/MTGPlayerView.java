/*
 * Stacks four children in one frame: the video filling it, a centered spinner, a sound label at
 * the top start and a horizontal bar along the bottom. Only the video starts visible, and the show
 * methods switch the indicators between visible and gone, so hidden ones take no layout space.
 */
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The media view's video player: the video, the loading view shown while the half-screen video
 * buffers, and the sound and progress indicators that a tap shows.
 */
public class MTGPlayerView extends FrameLayout {
    final VideoView videoView;
    final ProgressBar halfLoadingView;
    final TextView soundIndicator;
    final ProgressBar progressView;

    public MTGPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        // Added first, so it is drawn beneath every indicator added after it.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        halfLoadingView = new ProgressBar(context);
        // Starts hidden; halfLoadingViewisVisible reads this state.
        halfLoadingView.setVisibility(GONE);
        addView(halfLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        soundIndicator = new TextView(context);
        soundIndicator.setText("Sound");
        soundIndicator.setTextColor(Color.WHITE);
        // Translucent black: alpha 0x99 is 153 of 255, about 60 percent opacity, behind white
        // text.
        soundIndicator.setBackgroundColor(0x99000000);
        soundIndicator.setVisibility(GONE);
        addView(soundIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // The horizontal style attribute makes a bar instead of the default spinner; its progress
        // starts at 0.
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void showSoundIndicator(boolean show) {
        soundIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void showProgressView(boolean show) {
        progressView.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean halfLoadingViewisVisible() {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return halfLoadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }
}
