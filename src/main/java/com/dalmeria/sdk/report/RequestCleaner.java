package com.dalmeria.sdk.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every report of this process until it is sent or dropped, so a report whose retries ran
 * out is sent again on the next flush.
 */
public final class RequestCleaner {
    private static final Map<Long, PendingRequest> STORED = new LinkedHashMap<>();

    private RequestCleaner() {
    }

    public static synchronized void store(PendingRequest pending) {
        STORED.put(pending.requestId, pending);
    }

    public static synchronized List<PendingRequest> stored() {
        return new ArrayList<>(STORED.values());
    }

    public static synchronized void removeAll(Set<Long> ids) {
        STORED.keySet().removeAll(ids);
    }
}
