package com.vallania.sdk.base.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of cached responses already handed out, so one cached ad is not shown twice.
 */
public final class ResponseIdTracker {

    private static final Set<String> IDS = Collections.synchronizedSet(new HashSet<>());

    private ResponseIdTracker() {
    }

    public static boolean contains(String id) {
        return IDS.contains(id);
    }

    public static void add(String id) {
        IDS.add(id);
    }
}
