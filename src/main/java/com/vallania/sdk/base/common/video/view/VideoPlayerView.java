/*
 * Wraps one MediaPlayer in a frame layout whose only child is the render target chosen at
 * construction: either a TextureView whose SurfaceTexture is wrapped in a Surface, or a
 * SurfaceView whose holder is handed to the player. play sets the source and prepares
 * asynchronously. onPrepared then marks the player prepared, reapplies mute and starts playback,
 * which posts a 250 ms progress loop on the main thread. The prepared, completed and released
 * flags gate start, pause and the time getters. release is one-way: it drops pending ticks, frees
 * the player and surface, and reports STATE_RELEASED once.
 */
package com.vallania.sdk.base.common.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Plays an ad's video with MediaPlayer on a TextureView (surface type 0) or a SurfaceView, and
 * tells its listeners the progress, state changes, first frame and errors.
 */
public class VideoPlayerView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * State codes passed to StateChangeListener; no code is sent for preparation or for errors.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_RELEASED = 4;

    public interface ProgressListener {
        void onProgress(VideoPlayerView view, long positionMs, long durationMs);
    }

    public interface StateChangeListener {
        void onStateChanged(VideoPlayerView view, int state);
    }

    public interface ErrorListener {
        void onError(VideoPlayerView view, String error);
    }

    public interface FirstFrameListener {
        void onFirstFrame(VideoPlayerView view);
    }

    /**
     * Listeners are plain fields read at each callback, so they can be set or replaced at any
     * time, including after play.
     */
    public ProgressListener progressListener;
    public StateChangeListener stateChangeListener;
    public ErrorListener errorListener;
    public FirstFrameListener firstFrameListener;
    /**
     * Nothing in this class clears completed, so start does nothing after the video has ended.
     */
    public boolean completed;
    public boolean prepared;
    public boolean released;

    /**
     * Created with the view and used until release; most methods check released first so the freed
     * player is not touched.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Bound to the main looper, so progress ticks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stored so that a mute set before preparing is applied again in onPrepared.
     */
    private boolean muted;
    /**
     * Makes the first-frame callback fire at most once for this player.
     */
    private boolean firstFrameSent;
    /**
     * Only the TextureView path owns a Surface. It is released when the texture is destroyed or
     * replaced, and on release.
     */
    private Surface videoSurface;
    /**
     * Reports position and duration every 250 ms. It reschedules itself only while the player is
     * playing, so after a pause or completion the loop ends until start posts it again.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (released || !prepared) {
                return;
            }
            if (progressListener != null) {
                progressListener.onProgress(VideoPlayerView.this, getCurrentPosition(), getDuration());
            }
            if (player.isPlaying()) {
                handler.postDelayed(this, 250);
            }
        }
    };

    public VideoPlayerView(Context context, int surfaceType) {
        super(context);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        View surfaceView;
        // Surface type 0 selects TextureView; any other value selects SurfaceView.
        if (surfaceType == 0) {
            TextureView texture = new TextureView(context);
            texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (!released) {
                        // A new texture replaces any earlier Surface, and the old one is released
                        // first. A texture that arrives after release is ignored because the
                        // player is gone.
                        releaseSurface();
                        videoSurface = new Surface(surface);
                        player.setSurface(videoSurface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    releaseSurface();
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            surfaceView = texture;
        } else {
            SurfaceView surface = new SurfaceView(context);
            surface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (!released) {
                        player.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            surfaceView = surface;
        }
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Prepares the file or url; playback starts once it is prepared. */
    public void play(String source) {
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad source, or a call made in the wrong player state, goes through onError with
            // what and extra set to -1, so the error listener gets "video error what=-1 extra=-1".
            onError(player, -1, -1);
        }
    }

    public void setMuted(boolean muted) {
        // The flag is stored even after release, but the volume changes only on a live player: 0
        // mutes both channels and 1 is full volume.
        this.muted = muted;
        if (!released) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void start() {
        // Starts only a player that is prepared, not released, not completed and not already
        // playing, so repeated calls while playing do nothing.
        if (prepared && !released && !completed && !player.isPlaying()) {
            player.start();
            notifyState(STATE_STARTED);
            // Removing the tick before posting it keeps only one progress loop running.
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    public void pause() {
        // Only a playing player is paused, so pausing twice sends a single STATE_PAUSED. The
        // progress loop stops at its next tick because isPlaying is then false.
        if (prepared && !released && player.isPlaying()) {
            player.pause();
            notifyState(STATE_PAUSED);
        }
    }

    public void release() {
        // A second call returns here, so STATE_RELEASED is sent only once.
        if (released) {
            return;
        }
        // Set before teardown, so surface callbacks and ticks that arrive meanwhile see the view
        // as released.
        released = true;
        // Drops pending progress ticks so none of them reach the freed player.
        handler.removeCallbacksAndMessages(null);
        player.release();
        releaseSurface();
        notifyState(STATE_RELEASED);
    }

    private void releaseSurface() {
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    /** Milliseconds; 0 before the video is prepared. */
    public long getDuration() {
        // Also 0 after release. MediaPlayer's int milliseconds are widened to long.
        return prepared && !released ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared && !released ? player.getCurrentPosition() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marked before start because start checks this flag. setMuted then applies the stored
        // volume to the prepared player, and playback begins without a separate start call.
        prepared = true;
        setMuted(muted);
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Blocks later starts. The final progress call, with position equal to duration, lets
        // listeners show the end even if the last tick fell short of it.
        completed = true;
        handler.removeCallbacks(progressTick);
        if (progressListener != null) {
            progressListener.onProgress(this, getDuration(), getDuration());
        }
        notifyState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayerView] error " + what + "/" + extra);
        if (errorListener != null) {
            errorListener.onError(this, "video error what=" + what + " extra=" + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // MEDIA_INFO_VIDEO_RENDERING_START marks the first rendered frame; firstFrameSent drops
        // any repeats.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrameSent) {
            firstFrameSent = true;
            if (firstFrameListener != null) {
                firstFrameListener.onFirstFrame(this);
            }
        }
        return false;
    }

    private void notifyState(int state) {
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(this, state);
        }
    }
}
