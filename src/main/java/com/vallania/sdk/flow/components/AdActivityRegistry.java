/*
 * Holds static state that all ad activities in the process share: an AtomicLong counter for
 * broadcast ids and a ConcurrentHashMap from id to live activity, which AdActivity fills in
 * onCreate and clears in onDestroy.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The live {@link AdActivity}s by their broadcast id.
 */
public final class AdActivityRegistry {

    public static final AtomicLong idGenerator = new AtomicLong();
    public static final Map<Long, Activity> activities = new ConcurrentHashMap<>();

    private AdActivityRegistry() {
    }
}
