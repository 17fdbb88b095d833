/*
 * Drives the event feed through a StandInServer whose event store the tests change while the
 * client runs. queryPurchases reads payment events as purchases and consumeAsync clears them. The
 * events listener from the integration config is fed every 100 ms and decides by its return value
 * whether an event is removed from the server. The last test uses a raw HTTP server to see how
 * Server.queryEventsAsync treats an error reply.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privonor.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Purchases from the event feed: polling, dispatch to the app's listener, consume.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFeedTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        // Only the tests that start a StandInServer set this field, so the null check covers the
        // raw-server test.
        if (server != null) {
            StandIns.stopServer(server);
        }
    }

    /**
     * A 100 ms query period keeps the polling tests fast.
     */
    private static Config.Integration.Privonor.Events events(IPrivonorEventListener listener) {
        return Config.Integration.Privonor.Events.newBuilder().withDefaultQueryPeriodMillis(100L).withEventListener(listener).build();
    }

    @Test
    public void paymentEventsArePurchasesAndAConsumeMarksTheEventOnce() throws Exception {
        // Events 5 and 6 carry orders 600 and 601 with invoices 901 and 902.
        server = StandIns.startServer(new StandInServer.Data()
                .event(5, PrivonorEventTest.payment(600, 901L, "gems", 1))
                .event(6, PrivonorEventTest.payment(601, 902L, "coins", 1)));
        final BillingClient client = StandIns.connect(context, TestConfigs.jwtConfig(events(null)), (r, p) -> { });

        final List<Purchase> purchases = StandIns.queryPurchases(client);
        // Each payment event yields one purchase, the first being order 600 as its original order
        // id.
        assertEquals(2, purchases.size());
        assertEquals("600", purchases.get(0).getOriginalOrderId());

        final String token = purchases.get(0).getPurchaseToken();
        final List<BillingResult> answers = new ArrayList<>();
        // The same token is consumed twice before either answer is read.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, t) -> answers.add(result));
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, t) -> answers.add(result));
        TestLoopers.idleUntil(() -> answers.size() == 2);
        // Exactly one consume succeeds; the other is told the purchase is unknown, so a token
        // marks its event at most once.
        assertEquals(1, answers.stream().filter(result -> result.getResponseCode() == BillingClient.BillingResponseCode.OK).count());
        assertTrue(answers.stream().anyMatch(result -> result.getDebugMessage().contains("unknown purchase")));

        // Polls until only one purchase is left, and that one is order 601.
        TestLoopers.idleUntil(() -> StandIns.queryPurchases(client).size() == 1);
        assertEquals("601", StandIns.queryPurchases(client).get(0).getOriginalOrderId());
    }

    @Test
    public void newEventsReachTheAppOnceAndItsConsumeRemovesThem() throws Exception {
        // A non-payment event with id 9 is served from the start.
        final StandInServer.Data data = new StandInServer.Data().event(9, new JSONObject().put("notification_type", "user_created"));
        server = StandIns.startServer(data);
        final List<Integer> seen = new ArrayList<>();
        // The listener records every id and returns true only for event 10.
        final BillingClient client = StandIns.connect(context, TestConfigs.jwtConfig(events(event -> {
            seen.add(event.getId());
            return event.getId() == 10;
        })), (r, p) -> { });
        // Authenticates the client, then waits for event 9 to reach the listener.
        StandIns.authenticate(client);
        TestLoopers.idleUntil(() -> seen.contains(9));

        // Event 10 is added while the client is already polling, so it has to be picked up by a
        // later poll.
        data.event(10, new JSONObject().put("notification_type", "user_created"));
        TestLoopers.idleUntil(() -> seen.contains(10));
        TestLoopers.idleUntil(() -> !data.eventIds().contains(10));
        // Each event reached the listener once despite repeated polls, and only event 10, which
        // the listener accepted, was removed from the server.
        assertEquals(List.of(9, 10), seen);
        assertEquals(java.util.Set.of(9), data.eventIds());
    }

    @Test
    public void anErrorAnswerWithoutEventsIsAFailure() throws Exception {
        // The stand-in always serves an events array to an authorized client, so a bare server
        // answers this one request with an error object instead.
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A 503 whose body is an error object with no events array.
            final byte[] body = "{\"error\":{\"code\":\"0\",\"description\":\"busy\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Points Server at the raw server through the system property; the finally block
            // clears it so later tests are unaffected.
            System.setProperty(Server.SERVER_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
            // The future completes within ten seconds with a left result, so the error reply
            // counts as a failure.
            assertTrue(Server.queryEventsAsync(TestConfigs.PROJECT, AuthToken.of(TestConfigs.JWT_TOKEN).getRight(), executor)
                    .get(10, TimeUnit.SECONDS).isLeft());
        } finally {
            System.clearProperty(Server.SERVER_URL_PROPERTY);
            executor.shutdownNow();
            http.stop(0);
        }
    }
}
