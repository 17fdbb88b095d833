package com.dalmeria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.EventRequest;
import com.dalmeria.sdk.bid.ReportConfig;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.bid.ReportType;
import com.dalmeria.sdk.bid.SdkConfig;
import com.dalmeria.sdk.message.ReportFilterSet;
import com.dalmeria.sdk.net.ApiException;
import com.dalmeria.sdk.proto.AdConfig;
import com.dalmeria.sdk.proto.ReportRequest;
import com.dalmeria.sdk.request.PendingRequest;
import com.dalmeria.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Reports go out filtered by type, are resent on failure as often as allowed and only while they
 * are fresh; queued events go three at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private StandInServer server;
    private Sdk sdk;

    @Before
    public void start() throws Exception {
        // No ad answers and no TLS context are needed here.
        server = new StandInServer(Collections.emptyMap());
        sdk = new Sdk(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the SdkConfig the reporter and queue read through sdk.config. Filters are set only
     * when codes are given, so settings(0, 1) leaves reportFilters unset; maxAgeMs is always
     * 60000.
     */
    private void settings(int expiryMillis, int maxRetries, Integer... codes) {
        SdkConfig config = new SdkConfig();
        config.adConfig = new AdConfig();
        config.adConfig.expiryMillis = expiryMillis;
        if (codes.length > 0) {
            config.adConfig.reportFilters = new ReportFilterSet();
            config.adConfig.reportFilters.codes = Arrays.asList(codes);
        }
        config.reportConfig = new ReportConfig();
        config.reportConfig.maxRetries = maxRetries;
        config.reportConfig.maxAgeMs = 60000;
        sdk.config.config = config;
    }

    @Test
    public void withoutFiltersOnlyCode100GoesOut() throws Exception {
        // With no settings call, this impression report is dropped and only the ad request report
        // below goes out.
        sdk.reporter.sendEvent(new ReportEnvelope(), ReportType.IMPRESSION, new ReportEnvelope());
        sdk.reporter.reportAdRequest(sdk.params("p", AdFormat2.BANNER), AdError.TIMEOUT);
        Sdk.await(() -> server.requestsTo("/report").size() == 1);
        // The body is a protobuf ReportRequest, and its envelope carries the placement id given to
        // sdk.params.
        ReportRequest sent = ReportRequest.parser().parseFrom(server.requestsTo("/report").get(0).body);
        assertEquals(ReportType.AD_REQUEST.code, sent.type);
        assertEquals("p", sent.envelope.placementId);
    }

    @Test
    public void filtersChooseTheTypes() throws Exception {
        // Only IMPRESSION passes, so the ad request report sent first is dropped.
        settings(0, 0, ReportType.IMPRESSION.code);
        sdk.reporter.reportAdRequest(sdk.params("p", AdFormat2.BANNER), AdError.TIMEOUT);
        sdk.reporter.sendEvent(new ReportEnvelope(), ReportType.IMPRESSION, new ReportEnvelope());
        Sdk.await(() -> server.requestsTo("/report").size() == 1);
        // Waits and runs the looper once more so that a late second report would be counted.
        Thread.sleep(200);
        Sdk.await(() -> true);
        assertEquals(1, server.requestsTo("/report").size());
        assertEquals(ReportType.IMPRESSION.code, ReportRequest.parser().parseFrom(server.requestsTo("/report").get(0).body).type);
    }

    @Test
    public void aFailedReportIsResentAsOftenAsAllowed() {
        // Two retries on HTTP 500 give 1 first send + 2 resends = 3 requests, after which the
        // retry list is empty.
        settings(0, 2, ReportType.AD_REQUEST.code);
        server.answerStatus = 500;
        sdk.reporter.reportAdRequest(sdk.params("p", AdFormat2.BANNER), AdError.TIMEOUT);
        Sdk.await(() -> server.requestsTo("/report").size() == 3 && sdk.reporter.retryRequests.isEmpty());
    }

    @Test
    public void aReportPastItsTimeIsNotResent() throws Exception {
        // With expiryMillis 1, where the previous test used 0, the report is sent once and never
        // resent, even though 5 retries are allowed.
        settings(1, 5, ReportType.AD_REQUEST.code);
        server.answerStatus = 500;
        sdk.reporter.reportAdRequest(sdk.params("p", AdFormat2.BANNER), AdError.TIMEOUT);
        Sdk.await(() -> sdk.reporter.retryRequests.isEmpty() && server.requestsTo("/report").size() == 1);
        Thread.sleep(200);
        Sdk.await(() -> true);
        assertEquals(1, server.requestsTo("/report").size());
    }

    @Test
    public void queuedEventsGoThreeAtATime() {
        settings(0, 1);
        for (int i = 0; i < 5; i++) {
            sdk.queue.pending.add(new PendingRequest("unit", new EventRequest(), System.currentTimeMillis()));
        }
        // Five pending requests split into 3 in flight and 2 still pending.
        sdk.queue.sendPending();
        assertEquals(3, sdk.queue.inFlight.size());
        assertEquals(2, sdk.queue.pending.size());
        // Each success sends the next batch once nothing is in flight.
        Sdk.await(() -> server.requestsTo("/event").size() == 5 && sdk.queue.inFlight.isEmpty());
    }

    @Test
    public void aRefusedEventDoesNotStallTheQueue() {
        // Marked as in flight before it is refused, as if it had been sent.
        PendingRequest refused = new PendingRequest("unit", new EventRequest(), System.currentTimeMillis());
        sdk.queue.inFlight.add(refused);
        // The ApiException with code 900 is handed to reportBid for that in-flight request.
        sdk.queue.reportBid(refused.request, refused, new ApiException(900, "refused"));
        sdk.queue.pending.add(new PendingRequest("unit", new EventRequest(), System.currentTimeMillis()));
        sdk.queue.sendPending();
        // The next pending event is sent at once, so the refused one is no longer holding the
        // queue.
        assertTrue(sdk.queue.pending.isEmpty());
        Sdk.await(() -> server.requestsTo("/event").size() == 1);
    }
}
