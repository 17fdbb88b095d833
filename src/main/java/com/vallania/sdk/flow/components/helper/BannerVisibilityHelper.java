/*
 * Polls a video ad's view on the given handler every POLL_MS and measures how much of its area is
 * on screen. Once that share has stayed at or above the settings' threshold for the settings'
 * duration, it tracks one "view_viewable" event with the visible time. The poll state lives in one
 * Runnable per call, so separate calls track independently.
 */
package com.vallania.sdk.flow.components.helper;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.flow.components.video.VideoAdContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

/**
 * Watches a banner until it has been on screen, by the settings' share, for the settings' time,
 * then tracks "view_viewable" once.
 */
public final class BannerVisibilityHelper {

    public static final long POLL_MS = 200;

    private BannerVisibilityHelper() {
    }

    public static void startTracking(ComponentContext context, VideoAdContainer container, Handler handler) {
        if (container == null || handler == null) {
            return;
        }
        // The settings object is fetched once and reused by every poll of this call.
        AppSettings.Config settings = SettingsHolder.INSTANCE.getSettings();
        handler.post(new Runnable() {
            private long visibleSince;

            @Override
            public void run() {
                View view = container.getAdView();
                if (view == null) {
                    // A missing ad view ends polling without a repost, so nothing is tracked.
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                if (visibleShare(view) >= settings.visibilityThreshold) {
                    // Zero marks "not currently visible", and the first visible poll starts the
                    // clock. For example, with a 1000 ms duration, a view kept visible is tracked
                    // on the poll about 1000 ms after that.
                    if (visibleSince == 0) {
                        visibleSince = now;
                    }
                    if (now - visibleSince >= settings.visibilityDuration) {
                        TrackManager.getInstance().track(new TrackEvent(context, "view_viewable")
                                .putParam("duration", now - visibleSince));
                        return;
                    }
                } else {
                    // Dropping below the threshold restarts the clock, so the visible time must be
                    // continuous.
                    visibleSince = 0;
                }
                handler.postDelayed(this, POLL_MS);
            }
        });
    }

    /** The share of the view's area on screen, 0 when it is not shown. */
    public static double visibleShare(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return 0;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        // Visible rect area over full area: for example, 300x125 visible of a 300x250 view gives
        // 0.5.
        return (double) rect.width() * rect.height() / ((double) view.getWidth() * view.getHeight());
    }
}
