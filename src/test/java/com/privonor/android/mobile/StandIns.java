/*
 * Shared setup and blocking helpers for the billing-client tests. startServer clears the static
 * state of the XStore, XInventory and XLogin classes and points the client at a fresh
 * StandInServer through a system property, which stopServer removes again. Each client helper
 * starts an asynchronous call, captures its callback in a holder, and runs the main looper through
 * TestLoopers.idleUntil until the holder is filled. openProxy and answer then play the
 * ProxyActivity part of a purchase or a login.
 */
package com.privonor.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.login.XLogin;
import com.privonor.android.store.XStore;
import com.privonor.server.StandInServer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The stand-in servers and SDKs, emptied for each test, and the steps the tests share.
 */
final class StandIns {
    static final String LOGIN_UUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    static StandInServer startServer(StandInServer.Data data) throws Exception {
        // These classes are set through static calls, so they are emptied before each server
        // start; otherwise one test's catalog, items or login token would carry over into the
        // next.
        XStore.setCatalog(Collections.emptyList(), null);
        XInventory.setItems(Collections.emptyList());
        XLogin.setTokenData(null, null, 0);
        final StandInServer server = StandInServer.start(data);
        // The property can only be set once the server is up, because it needs the server's URL.
        // stopServer clears it before stopping, so no later client reads an old address.
        System.setProperty(Server.SERVER_URL_PROPERTY, server.url());
        return server;
    }

    static void stopServer(StandInServer server) {
        System.clearProperty(Server.SERVER_URL_PROPERTY);
        server.stop();
    }

    static LoginUuid loginUuid() {
        return LoginUuid.parse(LOGIN_UUID).getRight();
    }

    static BillingClient connect(Context context, Config config, PurchasesUpdatedListener listener) {
        final BillingClient client = BillingClient.newBuilder(context).setListener(listener).setConfig(config).build();
        final List<BillingResult> setup = new ArrayList<>();
        client.startConnection(setup::add);
        // The setup result arrives on the main looper, so the looper is run until that result has
        // been added.
        TestLoopers.idleUntil(() -> !setup.isEmpty());
        return client;
    }

    static Either<BillingResult, AuthToken> authenticate(BillingClient client) {
        final AtomicReference<Either<BillingResult, AuthToken>> token = new AtomicReference<>();
        client.getAuthenticationToken((result, authToken) -> token.set(
                authToken != null ? Either.right(authToken) : Either.left(result)));
        TestLoopers.idleUntil(() -> token.get() != null);
        return token.get();
    }

    static List<Purchase> queryPurchases(BillingClient client) {
        final AtomicReference<List<Purchase>> purchases = new AtomicReference<>();
        // A null list is stored as an empty one, so the wait below, which checks for null, still
        // ends.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (result, list) -> purchases.set(list != null ? list : List.of()));
        TestLoopers.idleUntil(() -> purchases.get() != null);
        return purchases.get();
    }

    static BillingResult consume(BillingClient client, String purchaseToken) {
        final AtomicReference<BillingResult> answer = new AtomicReference<>();
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (result, token) -> answer.set(result));
        TestLoopers.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Opens the ProxyActivity that the origin has started, and returns it once it has started
     * its own activity for a result.
     */
    static Activity openProxy(Activity origin) {
        final AtomicReference<Intent> proxyIntent = new AtomicReference<>();
        TestLoopers.idleUntil(() -> {
            // Robolectric lists every started activity together, the proxy's own ones too.
            for (Intent next; (next = shadowOf(origin).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ProxyActivity.class.getName())) {
                    proxyIntent.set(next);
                    return true;
                }
            }
            return false;
        });
        final Activity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent.get()).setup().get();
        // Waits until the proxy has started its own activity for a result, so a following answer
        // call has an intent to reply to.
        TestLoopers.idleUntil(() -> shadowOf(proxy).peekNextStartedActivityForResult() != null);
        return proxy;
    }

    /**
     * The answer of the activity the proxy started (the payment UI or the login widget).
     */
    static Intent answer(Activity proxy, int resultCode, Intent data) {
        // Takes the started intent off the list, unlike peek, and returns it so the test can read
        // the extras the proxy put on it.
        final Intent started = shadowOf(proxy).getNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(started, resultCode, data);
        return started;
    }

    private StandIns() {
    }
}
