/*
 * Carries the lifecycle of an AdActivity to code outside it through broadcasts limited to the app.
 * The activity calls the static send with its broadcast id and an event code. Each receiver
 * instance is built for one id and one Listener; onReceive drops intents for other ids and maps
 * the event code to one Listener method. register must run before any events arrive, and
 * unregister clears the stored context, so a second unregister does nothing.
 */
package com.vallania.sdk.flow.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Hands the lifecycle of one {@link AdActivity} (by its broadcast id) to a listener. The
 * activity sends each event as a broadcast within the app.
 */
public class AdActivityLifecycleReceiver extends BroadcastReceiver {

    /**
     * Used both by send and by the filter in register, so the two must stay equal.
     */
    public static final String ACTION = "com.vallania.sdk.AD_ACTIVITY_LIFECYCLE";
    public static final String EXTRA_ID = "broadcastIdentifier";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_CONFIG = "config";

    /**
     * The codes start at 1. An intent without an event extra reads as 0 in onReceive and, like any
     * unknown code, falls to the default branch and is ignored.
     */
    public static final int CREATED = 1;
    public static final int STARTED = 2;
    public static final int RESUMED = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int SHOWN = 6;
    public static final int HIDDEN = 7;
    public static final int DESTROYED = 8;
    public static final int CONFIGURATION_CHANGED = 9;

    /** The events of the ad's activity. */
    public interface Listener {
        default void onActivityCreated() {
        }

        default void onActivityStarted() {
        }

        default void onActivityResumed() {
        }

        default void onActivityPaused() {
        }

        default void onActivityStopped() {
        }

        /** The activity came on screen. */
        default void onShown() {
        }

        /** The activity left the screen. */
        default void onHidden() {
        }

        default void onDestroyed() {
        }

        default void onConfigurationChanged(Configuration newConfig) {
        }
    }

    /**
     * Only intents whose id extra equals this value are handled. An intent without the extra reads
     * as -1, so a receiver built with -1 would accept it.
     */
    public final long broadcastId;
    public final Listener listener;
    /**
     * The application context set by register; null means nothing is registered, which makes
     * unregister a no-op.
     */
    private Context context;

    public AdActivityLifecycleReceiver(long broadcastId, Listener listener) {
        this.broadcastId = broadcastId;
        this.listener = listener;
    }

    /** Sends an event of the activity with the given id. */
    public static void send(Context context, long broadcastId, int event, Configuration config) {
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ID, broadcastId);
        intent.putExtra(EXTRA_EVENT, event);
        if (config != null) {
            intent.putExtra(EXTRA_CONFIG, config);
        }
        context.sendBroadcast(intent);
    }

    /**
     * The argument is the receiver that gets registered; this instance only keeps the application
     * context so that unregister can reach the same context later without holding an activity.
     */
    public void register(AdActivityLifecycleReceiver receiver, Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION);
        // From API level 33 the three-argument overload takes an export flag, and
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    public void unregister(AdActivityLifecycleReceiver receiver) {
        if (context != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Swallowing it lets callers unregister without tracking state.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Events without a listener, or meant for another activity's id, are dropped before the
        // event code is read.
        if (listener == null || intent.getLongExtra(EXTRA_ID, -1) != broadcastId) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
            case CREATED:
                listener.onActivityCreated();
                break;
            case STARTED:
                listener.onActivityStarted();
                break;
            case RESUMED:
                listener.onActivityResumed();
                break;
            case PAUSED:
                listener.onActivityPaused();
                break;
            case STOPPED:
                listener.onActivityStopped();
                break;
            case SHOWN:
                listener.onShown();
                break;
            case HIDDEN:
                listener.onHidden();
                break;
            case DESTROYED:
                listener.onDestroyed();
                break;
            case CONFIGURATION_CHANGED:
                // If the configuration extra is missing, no callback is made for this event.
                Configuration config = intent.getParcelableExtra(EXTRA_CONFIG);
                if (config != null) {
                    listener.onConfigurationChanged(config);
                }
                break;
            default:
                break;
        }
    }
}
