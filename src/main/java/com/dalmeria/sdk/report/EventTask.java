/*
 * Runs once a report has been answered. It drops the PendingRequest from the reporter's tracking
 * and from RequestCleaner's process-wide store, so a later FlushTask does not send it again.
 */
package com.dalmeria.sdk.report;

import com.dalmeria.sdk.proto.ReportEvent;

import java.util.Collections;

/**
 * Forgets a report once the report server has taken it.
 */
public final class EventTask implements Runnable {
    public final BaseReporter reporter;
    public final ReportEvent answer;
    public final PendingRequest pending;

    public EventTask(BaseReporter reporter, ReportEvent answer, PendingRequest pending) {
        this.reporter = reporter;
        this.answer = answer;
        this.pending = pending;
    }

    @Override
    public void run() {
        // Both removals are needed because the reporter's maps and the static store are kept
        // apart.
        reporter.removeRequest(pending);
        RequestCleaner.removeAll(Collections.singleton(pending.requestId));
    }
}
