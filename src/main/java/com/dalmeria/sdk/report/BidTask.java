/*
 * Packs a failed report send, its PendingRequest and error, into a Runnable. Running it hands both
 * to the reporter's handleFailure, so the failure is handled on whichever thread the task is
 * posted to.
 */
package com.dalmeria.sdk.report;

import com.dalmeria.sdk.net.ApiException;

/**
 * Handles a failed report send on the main thread.
 */
public final class BidTask implements Runnable {
    public final BaseReporter reporter;
    public final PendingRequest pending;
    public final ApiException error;

    public BidTask(BaseReporter reporter, PendingRequest pending, ApiException error) {
        this.reporter = reporter;
        this.pending = pending;
        this.error = error;
    }

    @Override
    public void run() {
        reporter.handleFailure(pending, error);
    }
}
