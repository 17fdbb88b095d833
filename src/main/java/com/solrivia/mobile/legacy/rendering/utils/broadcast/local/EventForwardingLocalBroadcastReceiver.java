package com.solrivia.mobile.legacy.rendering.utils.broadcast.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Forwards the renderer's broadcasts about one ad (by its broadcast id) to a listener. The
 * broadcasts stay inside the app.
 */
public class EventForwardingLocalBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_BROWSER_CLOSE = "com.solrivia.mobile.legacy.rendering.browser.close";
    private static final String EXTRA_BROADCAST_ID = "com.solrivia.mobile.legacy.BROADCAST_ID";

    public interface EventForwardingBroadcastListener {
        void onEvent(String action);
    }

    private final int broadcastId;
    private final EventForwardingBroadcastListener listener;

    public EventForwardingLocalBroadcastReceiver(int broadcastId, EventForwardingBroadcastListener listener) {
        this.broadcastId = broadcastId;
        this.listener = listener;
    }

    public void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_BROWSER_CLOSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Sends an action about the ad with this broadcast id to its receivers in this app. */
    public static void sendLocalBroadcast(Context context, int broadcastId, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_BROADCAST_ID, broadcastId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(EXTRA_BROADCAST_ID, -1) == broadcastId) {
            listener.onEvent(intent.getAction());
        }
    }
}
