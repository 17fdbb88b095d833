package com.dalmeria.sdk.render;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what waits for an ad's theme to be loaded (event) or for the ad to be shown (show) and
 * runs it once that has happened.
 */
public final class PendingQueue {
    public final Context context;
    public volatile boolean eventReady;
    public volatile boolean showReady;
    public Object eventContext;
    public Object eventArg;
    public Object showArg;
    public final List<ActionQueue> pendingEvents = new ArrayList<>();
    public final List<ShowQueue> pendingShows = new ArrayList<>();

    public PendingQueue(Context context) {
        this.context = context;
    }

    /**
     * The ad is shown: runs what waited for it.
     */
    public static void attach(AbstractNativeAd ad, Object arg) {
        PendingQueue queue = ad.clickTracker;
        List<ShowQueue> waiting;
        synchronized (queue.pendingShows) {
            queue.showArg = arg;
            queue.showReady = true;
            waiting = new ArrayList<>(queue.pendingShows);
            queue.pendingShows.clear();
        }
        for (ShowQueue each : waiting) {
            each.apply(arg);
        }
    }

    /**
     * The theme is loaded: runs what waited for it.
     */
    public void deliver(Object context, Object arg) {
        List<ActionQueue> waiting;
        synchronized (pendingEvents) {
            eventContext = context;
            eventArg = arg;
            eventReady = true;
            waiting = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (ActionQueue each : waiting) {
            each.apply(context, arg);
        }
    }
}
