/*
 * Covers the BillingClient lifecycle and its fixed answers: a built client starts DISCONNECTED,
 * becomes ready once startConnection reports OK, and is CLOSED after endConnection. buildAsync
 * reports DEVELOPER_ERROR through its failure callback when the listener is missing or the
 * integration cannot be made. Calls with no backing feature answer FEATURE_NOT_SUPPORTED, and
 * isFeatureSupported tells supported, unsupported and unknown feature names apart.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The part's start: the game builds a client with {@code BillingClient.newBuilder(...)}, then
 * connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientTest {
    /**
     * The Robolectric application context, enough here because none of these calls needs an
     * activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsAClientForThePrivonorIntegrationAndConnects() {
        final BillingClient client = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> { })
                .setConfig(TestConfigs.jwtConfig(null))
                .build();
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, client.getConnectionState());

        final List<BillingResult> setup = new ArrayList<>();
        // startConnection reports asynchronously, so the setup result is collected into a list and
        // the test idles the main looper until it arrives.
        client.startConnection(setup::add);
        TestLoopers.idleUntil(() -> !setup.isEmpty());

        assertEquals(BillingClient.BillingResponseCode.OK, setup.get(0).getResponseCode());
        assertTrue(client.isReady());
        // After endConnection the state is CLOSED, distinct from the DISCONNECTED a fresh client
        // starts in.
        client.endConnection();
        assertEquals(BillingClient.ConnectionState.CLOSED, client.getConnectionState());
    }

    @Test
    public void buildAsyncRefusesAMissingListenerOrAnIntegrationItCannotMake() {
        final AtomicReference<BillingResult> failure = new AtomicReference<>();
        // Only the failure callback matters here; a created client is ignored.
        final IBillingClientCreateListener listener = new IBillingClientCreateListener() {
            @Override
            public void onBillingClientCreated(BillingClient client) {
            }

            @Override
            public void onBillingClientCreateFailed(BillingResult result) {
                failure.set(result);
            }
        };
        // With no listener set, the failure arrives before buildAsync returns, which is why the
        // next assertion reads it without idling first.
        BillingClient.newBuilder(context).setConfig(TestConfigs.jwtConfig(null)).buildAsync(listener);
        assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR, failure.get().getResponseCode());

        failure.set(null);
        // With a listener present, the auto integration is refused instead; that answer comes
        // asynchronously, so the test idles for it.
        BillingClient.newBuilder(context)
                .setListener((result, purchases) -> { })
                .setConfig(TestConfigs.jwtConfig(null).withIntegration(Config.Integration.forAuto()))
                .buildAsync(listener);
        TestLoopers.idleUntil(() -> failure.get() != null);
        assertNotNull(failure.get());
        assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR, failure.get().getResponseCode());
    }

    @Test
    public void unsupportedCallsAndFeaturesAnswerWithoutWork() {
        final BillingClient client = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> { })
                .setConfig(TestConfigs.jwtConfig(null))
                .build();
        final List<BillingResult> answers = new ArrayList<>();
        // Three calls, each with empty params: all three answers must arrive and each must be
        // FEATURE_NOT_SUPPORTED.
        client.acknowledgePurchase(new AcknowledgePurchaseParams(), answers::add);
        client.getBillingConfigAsync(new GetBillingConfigParams(), (result, config) -> answers.add(result));
        client.queryPurchaseHistoryAsync(new QueryPurchaseHistoryParams(), (result, history) -> answers.add(result));
        TestLoopers.idleUntil(() -> answers.size() == 3);
        for (BillingResult answer : answers) {
            assertEquals(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, answer.getResponseCode());
        }

        // PRODUCT_DETAILS is supported, SUBSCRIPTIONS is a known but unsupported feature, and a
        // string that is no feature type gives DEVELOPER_ERROR.
        assertEquals(BillingClient.BillingResponseCode.OK, client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR, client.isFeatureSupported("no-such-feature").getResponseCode());
    }
}
