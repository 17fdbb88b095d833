/*
 * Sends report events for ads through a RequestClient and keeps failed ones for retry.
 * enqueueAdRequest and enqueueEvent wrap a payload from AdRequestBuilder in an EventRequest and
 * hand it straight to the client, together with a PendingRequest that carries the retry
 * bookkeeping. The client answers through reportEvent for a server response or through reportBid
 * for an API error. A success triggers sendPending, while a failure is reported and passed to
 * requeue, which appends the request to the pending list if it is under the retry limit and not
 * too old. sendPending, also run from onReady, moves queued requests into the in-flight list and
 * resends them, with both lists guarded by one lock object.
 */
package com.dalmeria.sdk.request;

import com.dalmeria.sdk.bid.AdRequest;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.EventRequestBuilder;
import com.dalmeria.sdk.bid.EventRequest;
import com.dalmeria.sdk.bid.EventType;
import com.dalmeria.sdk.bid.ResponseCode;
import com.dalmeria.sdk.bid.EventResponse;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.bid.ReportConfig;
import com.dalmeria.sdk.util.CollectionUtils;
import com.dalmeria.sdk.config.ConfigManager;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.AdEventSink;
import com.dalmeria.sdk.auction.QueueCallback;
import com.dalmeria.sdk.report.EventReporter;
import com.google.protobuf.Message;
import com.google.protobuf.UninitializedMessageException;
import com.dalmeria.sdk.net.ApiException;
import com.dalmeria.sdk.core.RequestClient;
import com.dalmeria.sdk.load.AdBaseParams;

import java.util.ArrayList;

public final class RequestQueue implements QueueCallback, AdEventSink {
    /**
     * Receives one outcome report per answered request, with success flag, code, message, attempt
     * count and latency.
     */
    public final EventReporter reporter;
    public final RequestClient tracker;
    /**
     * FIFO of PendingRequest entries waiting to be resent; requeue appends to it and sendPending
     * drains it from the front.
     */
    public final ArrayList pending = new ArrayList();
    /**
     * Requests resent by sendPending that are still unanswered; each callback removes its request
     * from here.
     */
    public final ArrayList inFlight = new ArrayList();
    /**
     * Zero-length array used only as the monitor that guards pending and inFlight.
     */
    public final byte[] lock = new byte[0];
    /**
     * Source of the SdkConfig whose report settings supply the age and retry limits.
     */
    public final ConfigManager scheduler;

    public void sendPending() {
        ReportConfig reportConfig;
        synchronized (this.lock) {
            // A new batch starts only once every earlier resend has been answered, so the loop
            // below always fills from an empty list.
            if (!CollectionUtils.isEmpty(this.inFlight)) {
                return;
            }
            // At most three reports are in flight; expired ones are dropped.
            while (this.inFlight.size() < 3 && !this.pending.isEmpty()) {
                PendingRequest pendingRequest = (PendingRequest) this.pending.remove(0);
                // Null entries, and entries without a key, are removed from the queue and
                // discarded.
                if (pendingRequest != null && pendingRequest.key != null) {
                    // Age uses the absolute difference, so a clock set backwards still yields a
                    // positive age.
                    long abs = Math.abs(System.currentTimeMillis() - pendingRequest.createdAt);
                    SdkConfig config = this.scheduler.getConfig();
                    if (!config.hasReportConfig()) {
                        reportConfig = null;
                    } else {
                        reportConfig = config.reportConfig;
                        if (reportConfig == null) {
                            reportConfig = ReportConfig.DEFAULT_INSTANCE;
                        }
                    }
                    // With no report config, or a max age of zero or less, the limit is 1 ×
                    // 3,600,000 ms, one hour; for example, a request created 2 hours ago has age
                    // 7,200,000, exceeds the limit and is skipped.
                    int maxAge = reportConfig != null ? reportConfig.maxAgeMs : 0;
                    long hours = 1;
                    int defaultMaxAge = (int) (hours * 3600000);
                    if (maxAge <= 0) {
                        maxAge = defaultMaxAge;
                    }
                    if (abs > maxAge) {
                        continue;
                    } else {
                        this.inFlight.add(pendingRequest);
                        // The attempt count and send time are updated before sending; requeue
                        // compares attempts against the retry limit, and both callbacks measure
                        // latency from lastSentAt.
                        pendingRequest.attempts++;
                        pendingRequest.lastSentAt = System.currentTimeMillis();
                        // The send is issued while the lock is held, and the queue itself is
                        // passed as the callback that will receive the answer.
                        this.tracker.send(pendingRequest.request, pendingRequest, this);
                    }
                }
            }
        }
    }

    /**
     * z selects result 1 when true and 2 when false; i is stored as the error code.
     */
    public void enqueueAdRequest(AdBaseParams adBaseParams, boolean z, int i) {
        AdRequest buildBaseRequest = AdRequestBuilder.buildBaseRequest(adBaseParams);
        buildBaseRequest.result = z ? 1 : 2;
        buildBaseRequest.errorCode = i;
        ReportEnvelope envelope = buildBaseRequest.build();
        EventRequestBuilder builder = EventRequest.DEFAULT_INSTANCE.newBuilder();
        EventType eventType = EventType.AD_REQUEST;
        builder.eventType = eventType.getNumber();
        builder.payload = envelope;
        builder.timestamp = adBaseParams.getEventTime("start");
        // The builder's fields are copied onto the new request after construction.
        EventRequest eventRequest = new EventRequest(builder);
        eventRequest.eventType = builder.eventType;
        eventRequest.payload = builder.payload;
        eventRequest.timestamp = builder.timestamp;
        // A request missing required fields throws UninitializedMessageException instead of being
        // sent.
        if (eventRequest.isInitialized()) {
            eventType.toString();
            // This first send bypasses pending and inFlight; the PendingRequest, built from the ad
            // unit id, the request and the current time, enters the queue only if the send fails
            // and requeue keeps it.
            this.tracker.send(eventRequest, new PendingRequest(adBaseParams.adUnitId, eventRequest, System.currentTimeMillis()), this);
            return;
        }
        throw new UninitializedMessageException(eventRequest);
    }

    /**
     * Same flow as enqueueAdRequest, except the payload comes from the full ad state and the
     * timestamp j is supplied by the caller.
     */
    public void enqueueEvent(Ad ad, EventType eventType, long j) {
        AbstractAd ad2 = (AbstractAd) ad;
        AdBaseParams adBaseParams = ad2.eventLog;
        ReportEnvelope envelope = AdRequestBuilder.buildRequest(ad).build();
        EventRequestBuilder builder = EventRequest.DEFAULT_INSTANCE.newBuilder();
        builder.eventType = eventType.getNumber();
        builder.payload = envelope;
        builder.timestamp = j;
        EventRequest eventRequest = new EventRequest(builder);
        eventRequest.eventType = builder.eventType;
        eventRequest.payload = builder.payload;
        eventRequest.timestamp = builder.timestamp;
        if (eventRequest.isInitialized()) {
            String adUnitId = adBaseParams.adUnitId;
            eventType.toString();
            this.tracker.send(eventRequest, new PendingRequest(adBaseParams.adUnitId, eventRequest, System.currentTimeMillis()), this);
            return;
        }
        throw new UninitializedMessageException(eventRequest);
    }

    /**
     * Nothing is sent from here; an appended request waits until the next onReady or successful
     * response calls sendPending.
     */
    public void requeue(PendingRequest pendingRequest) {
        int attempts = pendingRequest.attempts;
        SdkConfig config = this.scheduler.getConfig();
        ReportConfig reportConfig;
        if (!config.hasReportConfig()) {
            reportConfig = null;
        } else {
            reportConfig = config.reportConfig;
            if (reportConfig == null) {
                reportConfig = ReportConfig.DEFAULT_INSTANCE;
            }
        }
        // The retry limit is max(0, maxRetries) from the report config, or 1 when no config
        // exists; for example, with maxRetries 3 a request at 3 attempts is dropped and one at 2
        // moves on to the age check.
        if (attempts < (reportConfig != null ? Math.max(0, reportConfig.maxRetries) : 1)) {
            long abs = Math.abs(System.currentTimeMillis() - pendingRequest.createdAt);
            SdkConfig config2 = this.scheduler.getConfig();
            ReportConfig reportConfig2 = null;
            if (config2.hasReportConfig()) {
                reportConfig2 = config2.reportConfig;
                if (reportConfig2 == null) {
                    reportConfig2 = ReportConfig.DEFAULT_INSTANCE;
                }
            }
            int maxAge = reportConfig2 != null ? reportConfig2.maxAgeMs : 0;
            long hours = 1;
            int defaultMaxAge = (int) (hours * 3600000);
            if (maxAge <= 0) {
                maxAge = defaultMaxAge;
            }
            // Requests older than the same one-hour-default age limit used by sendPending are
            // dropped rather than queued.
            if (abs > maxAge) {
                return;
            }
            synchronized (this.lock) {
                // Only the append needs the lock; the limit checks above read config without it.
                this.pending.add(pendingRequest);
            }
        }
    }

    public RequestQueue(ConfigManager scheduler, EventReporter reporter, RequestClient tracker) {
        this.scheduler = scheduler;
        this.reporter = reporter;
        this.tracker = tracker;
    }

    @Override
    public void onReady() {
        // Client readiness is the trigger that flushes queued retries.
        sendPending();
    }

    @Override
    public void reportEvent(Message message, Message messageBase, Object obj) {
        ResponseCode responseCode;
        EventRequest eventRequest = (EventRequest) message;
        EventResponse eventResponse = (EventResponse) messageBase;
        PendingRequest pendingRequest = (PendingRequest) obj;
        synchronized (this.lock) {
            // The request leaves inFlight before any handling, so a finished batch lets
            // sendPending start the next one.
            this.inFlight.remove(pendingRequest);
        }
        // Codes map 0 to EVENT_RESPONSE_CODE_UN, 1 to SUCCESS, 2 to ERROR and anything else to
        // null; only SUCCESS counts, so codes 0, 2 and, say, 5 all take the failure path.
        int code = eventResponse.code;
        ResponseCode responseCode2 = null;
        if (code == 0) {
            responseCode = ResponseCode.EVENT_RESPONSE_CODE_UN;
        } else if (code == 1) {
            responseCode = ResponseCode.SUCCESS;
        } else if (code != 2) {
            ResponseCode unknownResponseCode = ResponseCode.EVENT_RESPONSE_CODE_UN;
            responseCode = null;
        } else {
            responseCode = ResponseCode.ERROR;
        }
        if (responseCode != null) {
            responseCode2 = responseCode;
        } else {
            ResponseCode unknownResponseCode2 = ResponseCode.UNRECOGNIZED;
        }
        if (responseCode2 == ResponseCode.SUCCESS) {
            // Latency is the milliseconds since the latest send, cast to int; a success then
            // starts the next batch of queued retries.
            this.reporter.reportEvent(true, code, eventResponse.getMessage(), pendingRequest.attempts, (int) (System.currentTimeMillis() - pendingRequest.lastSentAt));
            sendPending();
            return;
        }
        // A failure is reported with the raw response code and then offered to requeue.
        this.reporter.reportEvent(false, code, eventResponse.getMessage(), pendingRequest.attempts, (int) (System.currentTimeMillis() - pendingRequest.lastSentAt));
        requeue(pendingRequest);
    }

    @Override
    public void reportBid(Message message, Object obj, ApiException apiException) {
        EventRequest eventRequest = (EventRequest) message;
        PendingRequest pendingRequest = (PendingRequest) obj;
        // Removed from inFlight first, so the batch slot frees even when the early return below is
        // taken.
        synchronized (this.lock) {
            this.inFlight.remove(pendingRequest);
        }
        // Code 900 drops the request with no report or requeue.
        if (apiException.code == 900) {
            return;
        }
        // Any other API error is reported with the exception's code and message and then offered
        // for retry.
        this.reporter.reportEvent(false, apiException.code, apiException.getMessage(), pendingRequest.attempts, (int) (System.currentTimeMillis() - pendingRequest.lastSentAt));
        requeue(pendingRequest);
    }
}
