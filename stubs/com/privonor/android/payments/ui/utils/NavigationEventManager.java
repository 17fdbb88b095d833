package com.privonor.android.payments.ui.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's payments SDK: the listeners to the payment UI's page loads. No payment
 * UI runs here, so no event is sent.
 */
public final class NavigationEventManager {
    public interface IEventListener {
        void onEvent(NavigationEvent event);
    }

    private static final List<IEventListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(IEventListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IEventListener listener) {
        listeners.remove(listener);
    }

    private NavigationEventManager() {
    }
}
