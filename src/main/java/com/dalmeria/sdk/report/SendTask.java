/*
 * Builds a ReportRequest from a report and its envelope, registers it for retry and hands it to
 * the reporter's request client. The PendingRequest gets a process-wide id, the caller's expiry
 * and a retry limit taken from the SDK config. It is put in retryRequests and RequestCleaner
 * before sending, so a reply, a failure or a flush can find it by id.
 */
package com.dalmeria.sdk.report;

import com.dalmeria.sdk.bid.ReportConfig;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.common.CodeMapper;
import com.dalmeria.sdk.proto.ReportRequest;
import com.google.protobuf.Message;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a report with its envelope, keeps it until it is answered and sends it. It may be resent
 * as often as the settings' maxRetries says, once without settings.
 */
public final class SendTask implements Runnable {
    /**
     * Ids start at 1 and come from one atomic counter shared by every SendTask, so concurrent
     * tasks get distinct keys.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public final BaseReporter reporter;
    public final ReportType reportType;
    public final ReportEnvelope envelope;
    public final Message report;
    public final long createdAt;
    public final long expiresAt;

    public SendTask(BaseReporter reporter, ReportType reportType, ReportEnvelope envelope, Message report, long createdAt, long expiresAt) {
        this.reporter = reporter;
        this.reportType = reportType;
        this.envelope = envelope;
        this.report = report;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    @Override
    public void run() {
        ReportRequest request = new ReportRequest();
        request.type = CodeMapper.toCode(reportType);
        request.envelope = envelope;
        request.payload = report.toByteString();
        request.createdAt = createdAt;
        SdkConfig config = reporter.context.getConfig();
        ReportConfig reportConfig = config.hasReportConfig() ? config.reportConfig : null;
        // A negative limit is clamped to 0, and a missing report config gives 1; for example -3
        // becomes 0.
        int maxRetries = reportConfig != null ? Math.max(0, reportConfig.maxRetries) : 1;
        PendingRequest pending = new PendingRequest(NEXT_ID.getAndIncrement(), request, expiresAt, maxRetries);
        // Registration comes before send, so a reply handled on another thread already finds the
        // id.
        reporter.retryRequests.put(pending.requestId, pending);
        RequestCleaner.store(pending);
        reporter.requestClient.send(request, pending, reporter);
    }
}
