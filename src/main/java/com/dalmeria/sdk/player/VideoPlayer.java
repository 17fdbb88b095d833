/*
 * Wraps a VideoView that fills this frame and relays its playback to one EventListener.
 * setVideoURI loads a video and clears the completed flag. setPlayWhenReady starts or pauses the
 * video, and starts or stops a task that posts itself every 250 ms to report position and
 * duration. The MediaPlayer's completion callback sets completed, stops the task and tells the
 * listener. Its error callback passes the error's what code on.
 */
package com.dalmeria.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays an ad's video and tells its listener the progress, the end and failures.
 */
public final class VideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Told what the video does.
     */
    public interface EventListener {
        void onProgress(int positionMs, int durationMs);

        void onCompleted();

        void onError(int what);
    }

    public final VideoView videoView;
    public EventListener listener;
    public Uri videoUri;
    public boolean completed;
    /**
     * Reports only while a listener is set and the video is playing, but keeps re-posting itself
     * until completed is set, so reporting resumes by itself after buffering; at 250 ms a 30 s
     * video gives about 120 reports.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null && videoView.isPlaying()) {
                listener.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
            }
            if (!completed) {
                postDelayed(this, 250);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        completed = false;
        videoView.setVideoURI(uri);
    }

    public Uri getVideoURI() {
        return videoUri;
    }

    /**
     * Plays (true) or pauses (false).
     */
    public void setPlayWhenReady(Boolean play) {
        // Removed on every call, so repeated plays do not stack a second 250 ms chain and a pause
        // stops reporting.
        removeCallbacks(progressTask);
        // A null play pauses just like false; once completed, a play request also pauses until
        // setVideoURI clears the flag.
        if (Boolean.TRUE.equals(play) && !completed) {
            videoView.start();
            post(progressTask);
        } else {
            videoView.pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        completed = true;
        removeCallbacks(progressTask);
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (listener != null) {
            listener.onError(what);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and the listener hears only onError.
        return true;
    }
}
