/*
 * Builds notification JSON by hand and feeds it to PrivonorEvent.parse, which returns a left error
 * or a subtype picked by notification_type. The subtypes seen are Payment, OrderPaid, Refund,
 * Custom for types it does not model, and PaymentMangled for a payment missing its usual fields.
 * Payment.toPurchase then maps the ids and custom payload onto a Purchase.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parsing of the event feed's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivonorEventTest {
    /**
     * Builds a payment notification with one line item; a null invoiceId leaves the transaction
     * object empty, and the custom parameters hold p1 as custom_payload and an empty custom_tid.
     * EventFeedTest reuses it to fill the server's events.
     */
    static JSONObject payment(long orderId, Long invoiceId, String sku, int quantity) throws Exception {
        return new JSONObject()
                .put("notification_type", "payment")
                .put("purchase", new JSONObject().put("order", new JSONObject().put("id", orderId)
                        .put("lineitems", new org.json.JSONArray().put(new JSONObject().put("sku", sku).put("quantity", quantity)))))
                .put("transaction", invoiceId != null ? new JSONObject().put("id", invoiceId) : new JSONObject())
                .put("custom_parameters", new JSONObject().put("custom_payload", "p1").put("custom_tid", ""));
    }

    @Test
    public void aPaymentBecomesAPurchase() throws Exception {
        final PrivonorEvent event = PrivonorEvent.parse(3, payment(500, 900L, "gems_100", 1)).getRight();
        final PrivonorEvent.Payment payment = (PrivonorEvent.Payment) event;
        assertEquals(500, payment.getOrderId());
        assertEquals(Long.valueOf(900), payment.getInvoiceId().get());
        // The empty custom_tid is left out of the parsed custom parameters.
        assertFalse(payment.getCustomParams().containsKey("custom_tid"));

        final Purchase purchase = payment.toPurchase().getRight();
        // The purchase's order id comes from the invoice, 900, and its original order id from the
        // order, 500.
        assertEquals("900", purchase.getOrderId());
        assertEquals("500", purchase.getOriginalOrderId());
        assertEquals("p1", purchase.getDeveloperPayload());
        // The event id given to parse, 3, is kept on the purchase as its event id.
        assertEquals(Integer.valueOf(3), purchase.getPurchaseEventId().get());
    }

    @Test
    public void orderPaidRefundAndOtherTypes() throws Exception {
        final JSONObject orderPaid = new JSONObject().put("notification_type", "order_paid")
                .put("order", new JSONObject().put("id", 41).put("invoice_id", 77))
                .put("items", new org.json.JSONArray().put(new JSONObject().put("sku", "coins").put("quantity", 2)));
        // order_paid keeps the order and invoice ids under order and its item under items, with no
        // purchase object.
        final PrivonorEvent.OrderPaid paid = (PrivonorEvent.OrderPaid) PrivonorEvent.parse(4, orderPaid).getRight();
        assertEquals(41, paid.getOrderId());
        assertEquals(Long.valueOf(77), paid.getInvoiceId().get());
        assertEquals(2, paid.getItem().getQuantity());
        assertFalse(orderPaid.has("purchase"));

        // A refund reuses the payment layout with the type changed; its invoice id, 6, comes from
        // the transaction.
        final JSONObject refund = payment(5, 6L, "coins", 1).put("notification_type", "refund");
        assertEquals(6, ((PrivonorEvent.Refund) PrivonorEvent.parse(5, refund).getRight()).getInvoiceId());

        assertTrue(PrivonorEvent.parse(6, new JSONObject().put("notification_type", "user_created")).getRight() instanceof PrivonorEvent.Custom);
        // A payment whose purchase object is empty is not an error but a PaymentMangled.
        assertTrue(PrivonorEvent.parse(7, new JSONObject().put("notification_type", "payment").put("purchase", new JSONObject())).getRight() instanceof PrivonorEvent.PaymentMangled);
    }

    @Test
    public void badPaymentsAndMissingTypesFail() throws Exception {
        // A zero quantity, an empty sku or a missing notification_type each makes parse fail.
        assertTrue(PrivonorEvent.parse(8, payment(1, 2L, "coins", 0)).isLeft());
        assertTrue(PrivonorEvent.parse(9, payment(1, 2L, "", 1)).isLeft());
        assertTrue(PrivonorEvent.parse(10, new JSONObject()).isLeft());
    }
}
