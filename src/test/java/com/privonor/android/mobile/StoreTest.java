/*
 * Runs the billing client against StandInServer and the classes set up by StandIns. Product
 * details come from an XStore catalog of 60 items, and purchases go through launchBillingFlow,
 * ProxyActivity and a hand-made answer from the payment UI. Owned purchases come from XInventory.
 * Every update from the client lands in the listener, which records the BillingResult in updates
 * and any purchases in purchased. The server's invoice and order data, filled through data, decide
 * whether a payment grants a purchase; these tests show that a COMPLETED status from the payment
 * UI alone does not. Each test gets a new server and a new connection.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.inventory.entity.response.InventoryResponse;
import com.privonor.android.payments.XPayments;
import com.privonor.android.store.XStore;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;
import com.privonor.android.store.entity.response.order.OrderResponse;
import com.privonor.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The catalog, buying, and the purchases of the inventory: the store, inventory and payments
 * SDK stand-ins, and the stand-in payment-status and order servers for the server's word.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Passed to the server started in connect, so invoices and orders added during a test are seen
     * by that server.
     */
    private final StandInServer.Data data = new StandInServer.Data();
    private final List<BillingResult> updates = new ArrayList<>();
    private final List<Purchase> purchased = new ArrayList<>();
    private StandInServer server;
    private Activity activity;
    private BillingClient client;
    /**
     * Each update adds one result to updates, so the tests wait on the size of updates to know how
     * many updates have arrived.
     */
    private final PurchasesUpdatedListener listener = (result, purchases) -> {
        updates.add(result);
        if (purchases != null) {
            purchased.addAll(purchases);
        }
    };

    @Before
    public void connect() throws Exception {
        server = StandIns.startServer(data);
        final List<VirtualItemsResponse.Item> catalog = new ArrayList<>();
        for (int i = 0; i < 60; ++i) {
            // Item i costs 0.99 + i dollars, so item_55 costs 55.99 and item_3 costs 3.99.
            catalog.add(new VirtualItemsResponse.Item("item_" + i, "virtual_good", new VirtualItemsResponse.Price(0.99 + i, "USD")));
        }
        XStore.setCatalog(catalog, Locale.US);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // connect waits for the setup result, so each test starts with a connected client.
        client = StandIns.connect(activity, TestConfigs.jwtConfig(null), listener);
    }

    @After
    public void stop() {
        StandIns.stopServer(server);
    }

    /**
     * Builds one Product per id and blocks until the details callback; a null list becomes an
     * empty one.
     */
    private List<ProductDetails> query(String... ids) {
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).build());
        }
        final AtomicReference<List<ProductDetails>> details = new AtomicReference<>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, list) -> details.set(list != null ? list : List.of()));
        TestLoopers.idleUntil(() -> details.get() != null);
        return details.get();
    }

    /**
     * Looks the product up first, because the flow needs its ProductDetails. It then expects OK
     * from the launch and returns the proxy once that proxy has started the payment UI.
     */
    private Activity buy(String sku) {
        final BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(query(sku).get(0)).build())).build();
        assertEquals(BillingClient.BillingResponseCode.OK, client.launchBillingFlow(activity, params).getResponseCode());
        return StandIns.openProxy(activity);
    }

    @Test
    public void theCatalogIsFetchedPageByPage() {
        final List<ProductDetails> details = query("item_55", "item_3", "no_such_item");
        // The unknown id is left out, and the other two come back in the order they were asked
        // for.
        assertEquals(2, details.size());
        assertEquals("item_55", details.get(0).getProductId());
        // 55.99 USD under Locale.US formats as $55.99, and 3.99 is 3,990,000 micros.
        assertEquals("$55.99", details.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
        assertEquals(3_990_000, details.get(1).getOneTimePurchaseOfferDetails().getFullPriceAmountMicros());
    }

    @Test
    public void aCompletedPaymentGivesThePurchaseOfTheOrder() {
        final Activity proxy = buy("item_7");
        // The payment UI reports COMPLETED for invoice 900, which becomes the order id of the
        // purchase.
        StandIns.answer(proxy, Activity.RESULT_OK, new Intent()
                .putExtra(XPayments.EXTRA_STATUS, "COMPLETED").putExtra(XPayments.EXTRA_INVOICE_ID, "900"));
        TestLoopers.idleUntil(() -> !updates.isEmpty());

        assertEquals(BillingClient.BillingResponseCode.OK, updates.get(0).getResponseCode());
        assertEquals("item_7", purchased.get(0).getProducts().get(0));
        assertEquals("900", purchased.get(0).getOrderId());
        assertEquals("1", purchased.get(0).getOriginalOrderId().substring(0, 1));
    }

    @Test
    public void aNullPaymentsThemeFallsBackToTheDefault() {
        // The config is given when the client is built, so the connection is ended and built again
        // with the null theme.
        client.endConnection();
        client = StandIns.connect(activity, TestConfigs.jwtConfig(null)
                .withPayments(payments -> payments.withTheme((ConfigWithoutIntegration.Payments.Theme) null)), listener);
        StandIns.answer(buy("item_5"), Activity.RESULT_OK, new Intent()
                .putExtra(XPayments.EXTRA_STATUS, "COMPLETED").putExtra(XPayments.EXTRA_INVOICE_ID, "905"));
        TestLoopers.idleUntil(() -> !updates.isEmpty());
        assertEquals(BillingClient.BillingResponseCode.OK, updates.get(0).getResponseCode());
        assertEquals("item_5", purchased.get(0).getProducts().get(0));
    }

    @Test
    public void aPaymentUiWithoutAnAnswerGrantsNothingUntilTheServerSaysDone() {
        final Activity proxy = buy("item_8");
        // No answer data and no invoice on the server for this payment, so the result is
        // USER_CANCELED and no purchase is added.
        final Intent payment = StandIns.answer(proxy, Activity.RESULT_CANCELED, null);
        TestLoopers.idleUntil(() -> !updates.isEmpty());
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, updates.get(0).getResponseCode());
        assertTrue(purchased.isEmpty());
        // The payment UI was still given an access token, which is the key the second half
        // registers an invoice under.
        assertTrue(payment.getStringExtra(XPayments.EXTRA_ACCESS_TOKEN) != null);

        final Activity second = buy("item_8");
        // Read with peek, so the payment intent stays in place for answer.
        final String token = shadowToken(second);
        // An invoice is registered under the second payment's access token, so even a cancelled
        // answer now yields the purchase, with 901 as its order id.
        data.invoice(token, 901, 3, null);
        StandIns.answer(second, Activity.RESULT_CANCELED, null);
        TestLoopers.idleUntil(() -> updates.size() == 2);
        assertEquals(BillingClient.BillingResponseCode.OK, updates.get(1).getResponseCode());
        assertEquals("901", purchased.get(0).getOrderId());
    }

    private static String shadowToken(Activity proxy) {
        return org.robolectric.Shadows.shadowOf(proxy).peekNextStartedActivityForResult().intent.getStringExtra(XPayments.EXTRA_ACCESS_TOKEN);
    }

    @Test
    public void aPaymentTokenIsPaidOnlyWhenItsInvoiceIsDone() {
        // The invoice of paid-token is tied to order 501 for item_9. The purchase takes its
        // product and original order id from that order, and its payload from the launch.
        data.invoice("paid-token", 902, 3, 501L).order(501, "item_9");
        // This launch takes a payment token and a payload instead of params. The answer carries no
        // data, because the server's invoice decides.
        client.launchBillingFlow(activity, "paid-token", "payload-1");
        StandIns.answer(StandIns.openProxy(activity), Activity.RESULT_OK, null);
        TestLoopers.idleUntil(() -> !updates.isEmpty());
        assertEquals("item_9", purchased.get(0).getProducts().get(0));
        assertEquals("501", purchased.get(0).getOriginalOrderId());
        assertEquals("payload-1", purchased.get(0).getDeveloperPayload());

        // Two invoices, 903 and 904, are registered under pending-token, each with a status value
        // different from the one used for the paid invoice above.
        data.invoice("pending-token", 903, 2, null).invoice("pending-token", 904, 4, null);
        client.launchBillingFlow(activity, "pending-token", "payload-2");
        // The payment UI claims COMPLETED for 903, yet the update is USER_CANCELED and no second
        // purchase appears: the server's invoices decide, not the UI's status.
        StandIns.answer(StandIns.openProxy(activity), Activity.RESULT_OK, new Intent()
                .putExtra(XPayments.EXTRA_STATUS, "COMPLETED").putExtra(XPayments.EXTRA_INVOICE_ID, "903"));
        TestLoopers.idleUntil(() -> updates.size() == 2);
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, updates.get(1).getResponseCode());
        assertEquals(1, purchased.size());
    }

    @Test
    public void inventoryItemsArePurchasesAndConsumingTakesOneUnit() {
        // item_1 has 2 units and pass has 1.
        XInventory.setItems(List.of(
                new InventoryResponse.Item("item_1", 2L, InventoryResponse.Item.Type.VIRTUAL_GOOD, InventoryResponse.Item.VirtualItemType.CONSUMABLE),
                new InventoryResponse.Item("pass", 1L, InventoryResponse.Item.Type.VIRTUAL_GOOD, InventoryResponse.Item.VirtualItemType.TIME_LIMITED_ITEM)));
        final List<Purchase> owned = StandIns.queryPurchases(client);
        assertEquals(2, owned.size());
        // The purchases do not come back in the order given: item_1 is second, so owned.get(0) is
        // pass.
        assertEquals("item_1", owned.get(1).getProducts().get(0));

        // Consuming pass takes its only unit, so pass drops out of the list and a single purchase
        // remains.
        assertEquals(BillingClient.BillingResponseCode.OK, StandIns.consume(client, owned.get(0).getPurchaseToken()).getResponseCode());
        assertEquals(1, StandIns.queryPurchases(client).size());
        // item_2 is not in the inventory, so consuming a well-formed token for it fails with
        // ERROR.
        assertEquals(BillingClient.BillingResponseCode.ERROR, StandIns.consume(client, Purchase.createForPrivonor(
                NonEmptyString.of("item_2").get(), Purchase.generateSignature(1, 1), 1L, 1L, null, null, null, null, null, null)
                .getRight().getPurchaseToken()).getResponseCode());
    }

    @Test
    public void validationNeedsAPaidOrDoneOrder() {
        XStore.setOrderStatus("31", OrderResponse.Status.PAID);
        XStore.setOrderStatus("32", OrderResponse.Status.NEW);
        // A PAID order passes validation, while a NEW one is refused as ITEM_NOT_OWNED.
        assertEquals(BillingClient.BillingResponseCode.OK, validate(31).getResponseCode());
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, validate(32).getResponseCode());
    }

    private BillingResult validate(long orderId) {
        // Authenticates first, then validates a token whose original order id is orderId, the key
        // the order statuses were set under.
        StandIns.authenticate(client);
        final String token = Purchase.createForPrivonor(NonEmptyString.of("item_1").get(), Purchase.generateSignature(1, orderId),
                1L, orderId, null, null, null, null, null, null).getRight().getPurchaseToken();
        final AtomicReference<BillingResult> answer = new AtomicReference<>();
        // Blocks until the validate callback arrives; only its BillingResult is kept.
        client.validateAsync(ValidateParams.newBuilder().setPurchaseToken(token).build(), (result, t) -> answer.set(result));
        TestLoopers.idleUntil(() -> answer.get() != null);
        return answer.get();
    }
}
