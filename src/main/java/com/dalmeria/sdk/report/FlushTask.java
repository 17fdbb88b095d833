package com.dalmeria.sdk.report;

import java.util.Collections;

/**
 * Sends again the kept reports that are not on their way: those whose retries ran out. The ones past
 * their time are dropped.
 */
public final class FlushTask implements Runnable {
    public final BaseReporter reporter;

    public FlushTask(BaseReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        for (PendingRequest pending : RequestCleaner.stored()) {
            if (reporter.retryRequests.containsKey(pending.requestId) || reporter.expiredRequests.containsKey(pending.requestId)) {
                continue;
            }
            if (pending.expiresAt < now) {
                RequestCleaner.removeAll(Collections.singleton(pending.requestId));
                continue;
            }
            pending.fromExpired = true;
            pending.retryCount = 0;
            reporter.expiredRequests.put(pending.requestId, pending);
            reporter.requestClient.send(pending.getRequest(), pending, reporter);
        }
    }
}
