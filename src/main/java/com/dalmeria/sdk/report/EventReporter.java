package com.dalmeria.sdk.report;

import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.ReportType;
import com.google.protobuf.Message;

/**
 * Sends reports: one about an ad, or the outcome of an event send.
 */
public interface EventReporter {
    void sendEvent(ReportEnvelope envelope, ReportType reportType, Message report);

    void reportEvent(boolean success, int level, String errorMessage, int errorCode, int eventType);
}
