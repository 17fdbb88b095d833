package com.mintegral.msdk.nativex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mintegral.msdk.base.utils.SdkLog;

/**
 * The media of a native ad: a video player shown half screen (inline) or full screen, an
 * optional overlay over it, and the jump to the ad's store page. A tap runs {@link ShowUiTask}.
 */
public class MTGMediaView extends FrameLayout {
    static final long HIDE_UI_DELAY_MS = 3000L;

    boolean isFullScreen;
    boolean isVideoMode;
    /** A view over the player (such as an end card); it counts while it is attached. */
    View overlayView;
    final MTGPlayerView playerView;
    /** The ad's store page, opened by the store jump. */
    String storeUrl;
    private final Runnable hideUiTask = new Runnable() {
        @Override
        public void run() {
            playerView.showSoundIndicator(false);
            playerView.showProgressView(false);
        }
    };

    public MTGMediaView(Context context) {
        super(context);
        playerView = new MTGPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new ShowUiTask(this));
    }

    void jumpToGooglePlay() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } catch (Exception e) {
            SdkLog.logError("MTGMediaView", "jump to store failed: " + storeUrl, e);
        }
    }

    /** Half screen: the indicators that a tap shows hide again after a while. */
    private void scheduleHideUI() {
        removeCallbacks(hideUiTask);
        postDelayed(hideUiTask, HIDE_UI_DELAY_MS);
    }

    /** The playing half-screen video goes full screen: the view fills its parent. */
    private void openFullScreen() {
        isFullScreen = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
            bringToFront();
        }
    }

    /** Full screen: the UI that the tap showed stays up. */
    private void fullScreenShowUI() {
        removeCallbacks(hideUiTask);
    }

    static void access$13300(MTGMediaView view) {
        view.scheduleHideUI();
    }

    static void access$13400(MTGMediaView view) {
        view.openFullScreen();
    }

    static void access$13700(MTGMediaView view) {
        view.fullScreenShowUI();
    }
}
