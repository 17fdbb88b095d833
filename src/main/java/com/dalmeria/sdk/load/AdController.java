package com.dalmeria.sdk.load;

import android.graphics.Rect;
import android.widget.FrameLayout;

import com.dalmeria.sdk.thread.MainHandler;

/**
 * Watches the shown container of an ad and counts the impression once the container is on screen:
 * hideTask checks it, and checks again every 200 ms while it is pending.
 */
public final class AdController {
    public final AdContainer ad;
    public FrameLayout container;
    public boolean pending;
    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    public AdController(AdContainer ad) {
        this.ad = ad;
    }

    public void attach(FrameLayout container) {
        this.container = container;
    }

    /**
     * Starts watching, unless the impression is already counted.
     */
    public void start() {
        if (pending || ad.eventLog.hasEvent("ad_impression")) {
            return;
        }
        pending = true;
        MainHandler.ensureInit();
        MainHandler.handler.post(hideTask);
    }

    final void check() {
        if (!pending) {
            return;
        }
        Rect visible = new Rect();
        FrameLayout view = container;
        if (view != null && view.isAttachedToWindow() && view.isShown() && view.getGlobalVisibleRect(visible)
                && view.getWidth() > 0 && view.getHeight() > 0) {
            pending = false;
            if (!ad.eventLog.hasEvent("ad_impression")) {
                ad.eventLog.markEvent("ad_impression", true);
                ad.reportImpression((float) (visible.width() * visible.height()) / (view.getWidth() * view.getHeight()));
            }
            return;
        }
        MainHandler.handler.postDelayed(hideTask, 200);
    }
}
