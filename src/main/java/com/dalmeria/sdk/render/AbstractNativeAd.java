/*
 * Base for native ads that ties one event handler and one pending queue to the container and turns
 * reported touch positions into click handling. The constructor builds the queue and the handler,
 * and getTracker and getInteractionContext both return that same handler. Load and show observers
 * either run at once when the queue is already marked ready, or are parked in the queue's lists
 * under a lock on each list. onBoundsChanged is the BoundsListener entry point: it stamps the
 * time, builds the media callback, the request and an optional load task, and passes
 * ClickHandler's result to dispatchClick.
 */
package com.dalmeria.sdk.render;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.dalmeria.sdk.MediaView;
import com.dalmeria.sdk.ad.AdLifecycle;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.load.AdContainer;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.feedback.BoundsListener;
import com.dalmeria.sdk.click.ClickHandler;
import com.dalmeria.sdk.event.MediaCallback;
import com.dalmeria.sdk.event.MediaLoadTask;
import com.dalmeria.sdk.event.MediaRequest;
import com.dalmeria.sdk.event.NativeEventDispatcher;
import com.dalmeria.sdk.interaction.InteractionContext;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.touch.TouchPoint;
import com.dalmeria.sdk.ui.AdBinding;

public abstract class AbstractNativeAd extends AdContainer
        implements AdLifecycle, BoundsListener {

    public AdBinding binding;
    public MediaView mediaView;
    /**
     * Shared handler, also returned as the interaction context, so both roles read and write one
     * object.
     */
    public final AdEventHandler tracker;

    public AbstractNativeAd(Context context, AdBaseParams adBaseParams, AdRequest2 adRequest2, AdConfigStore adConfigStore, RequestQueue requestQueue, AdEventReporter adEventReporter, long timestamp) {
        super(context, adBaseParams, adRequest2, adConfigStore, requestQueue, adEventReporter, timestamp);
        // The queue must exist before any enqueueLoad or enqueueShow call, because both read it
        // without a null check.
        this.clickTracker = new PendingQueue(context);
        this.tracker = new AdEventHandler(this);
    }

    @Override
    public final NativeEventDispatcher getTracker() {
        return tracker;
    }

    @Override
    public final InteractionContext getInteractionContext() {
        return tracker;
    }

    @Override
    public final void onDisplayed() {
        // Only native-format ads attach to the pending queue on display, and other formats do
        // nothing here. adData must be non-null by now, unlike in getCreativeId.
        if (adData.getAdType() == AdFormat2.NATIVE) {
            PendingQueue.attach(this, null);
        }
    }

    @Override
    public final String getCreativeId() {
        // Returns the publisher id. An ad with no data yields an empty string.
        return adData != null ? adData.getPublisherId() : "";
    }

    @Override
    public abstract Context getAppContext();

    public final PendingQueue clickTracker;

    public final void enqueueLoad(LoadObserver observer) {
        final PendingQueue clickTracker = this.clickTracker;
        final ActionQueue action = new ActionQueue(observer);
        // If the event has already arrived, the observer runs immediately with the stored context
        // and argument. Otherwise it waits in pendingEvents, which is guarded by a lock on the
        // list itself.
        if (clickTracker.eventReady) {
            action.apply(clickTracker.eventContext, clickTracker.eventArg);
        } else {
            synchronized (clickTracker.pendingEvents) {
                clickTracker.pendingEvents.add(action);
            }
        }
    }

    public final void enqueueShow(ShowObserver observer) {
        final PendingQueue clickTracker = this.clickTracker;
        final ShowQueue action = new ShowQueue(observer);
        // Same pattern as enqueueLoad, keyed on showReady and the single stored showArg.
        if (clickTracker.showReady) {
            action.apply(clickTracker.showArg);
        } else {
            synchronized (clickTracker.pendingShows) {
                clickTracker.pendingShows.add(action);
            }
        }
    }

    @Override
    public final void onBoundsChanged(int x, int y, int tx, int ty, int actionType, int clickArea) {
        final TouchPoint touchPoint = new TouchPoint();
        touchPoint.point = new Point(x, y);
        new Point(tx, ty);
        // One timestamp is shared by the callback, the request and the load task, so every record
        // of this click carries the same send time.
        final long sendStamp = System.currentTimeMillis();
        MediaCallback listener = createInteractionEvent(actionType, sendStamp);
        // The cast requires the concrete ad to be a BaseAdView; any other subclass fails here with
        // ClassCastException.
        final MediaRequest reporter = ((BaseAdView) this).createMediaRequest(actionType, sendStamp, listener);
        final String adId = this.adData.getCreative();
        MediaLoadTask task = null;
        // With no creative id no load task is built, and ClickHandler.handle receives null for it.
        if (!TextUtils.isEmpty(adId)) {
            task = new MediaLoadTask(
                    adId,
                    this.tracker,
                    this.adData.duration,
                    actionType,
                    sendStamp,
                    listener,
                    reporter
            );
        }
        // The click area and action type from the touch listener are forwarded together with
        // whatever ClickHandler.handle returns.
        dispatchClick(touchPoint, clickArea, actionType, ClickHandler.handle(this.getAppContext(),
                this,
                actionType,
                sendStamp,
                listener,
                reporter,
                task));
    }

}
