package com.dalmeria.sdk.ad;

import android.content.Context;

import com.dalmeria.sdk.event.NativeEventDispatcher;

/**
 * An ad that tracks its interactions and knows its application.
 */
public interface AdLifecycle {
    NativeEventDispatcher getTracker();

    Context getAppContext();
}
