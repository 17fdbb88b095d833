/*
 * Turns notification JSON payloads into typed events by dispatching on the "notification_type"
 * string. The "payment", "order_paid" and "refund" types go to their own parsers, and any other
 * type is wrapped as Custom; the parsers report a failed parse as a left Error instead of
 * throwing. The order_paid parser reshapes its JSON in place into the payment layout, reuses the
 * payment parser, then removes the keys it added. Payment and OrderPaid convert to a Purchase
 * through toPurchase, which signs with a token taken from the invoice id or, when there is none,
 * from the joined SKUs.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class PrivonorEvent {

    /**
     * ID of this notification.
     */
    private final int id;

    /**
     * Notification payload.
     */
    private final JSONObject json;

    public int getId() {
        return id;
    }
    public JSONObject getJson() {
        return json;
    }

    // Package-private, so only classes in this package can create or extend events; the json
    // reference is stored as given, and OrderPaid shares it with its wrapped Payment.
    PrivonorEvent(int id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    // Only JSONException is caught here; the type-specific parsers catch their own failures and
    // return them as left values, which are passed through unchanged.
    static Either<Error, PrivonorEvent> parse(int id, JSONObject json) {
        try {
            // getString throws when the key is absent, so a payload without a type becomes a left
            // Error from the catch below rather than a Custom.
            final String type = json.getString("notification_type");
            Logger.debug(String.format(Locale.getDefault(),
                "Parsing event (id=%d type=%s): %s", id, type, json));
            switch (type) {
                case "payment":
                    // Both PaymentMangled and Payment are widened to PrivonorEvent here, so callers
                    // must check the concrete class.
                    return parseEventPayment(id, json).mapRight(either -> either.fold(
                            mangled -> mangled,
                            payment -> payment));
                case "order_paid":
                    // The identity mapRight widens the right type from OrderPaid to PrivonorEvent
                    // so all branches return the same Either type.
                    return parseEventOrderPaid(id, json).mapRight(orderPaid -> orderPaid);
                case "refund":
                    return parseEventRefund(id, json).mapRight(refund -> refund);
                default:
                    // Any unrecognised type, including an empty string, becomes a Custom holding
                    // the raw JSON, so new notification types never make parsing fail.
                    return Either.right(new Custom(id, json));
            }
        } catch (JSONException e) {
            return Either.left(Error.of(e,
                "Failed to parse an event (id=%d):\n%s", id, json.toString()));
        }
    }

    /**
     * Parses a `payment` event into its POJO representation, validating as it goes and failing
     * early on malformed data. Yields {@link PaymentMangled} when `purchase.order` is missing.
     */
    static Either<Error, Either<PaymentMangled, Payment>> parseEventPayment(int id, JSONObject json) {
        // Exception rather than JSONException is caught so that the validation exceptions thrown
        // below also end up as a left Error carrying the payload.
        try {
            final JSONObject purchase = json.getJSONObject("purchase");

            // optJSONObject yields null when "order" is absent or not an object; this is checked
            // before "transaction" is read, so a mangled payment needs no transaction key at all.
            final JSONObject order = purchase.optJSONObject("order");
            if (order == null) {
                return Either.right(Either.left(new PaymentMangled(id, json)));
            }

            final JSONObject transaction = json.getJSONObject("transaction");

            final JSONArray items = order.getJSONArray("lineitems");
            final long orderId = order.getLong("id");

            // -1 serves as the absent marker, so a missing id and a literal id of -1 are both
            // stored as null. For example, "transaction": {} gives a null invoice id, logged below
            // as "n/a" with free=true.
            Long invoiceId = transaction.optLong(/* key= */ "id", /* default= */ -1);
            if (invoiceId == -1) { // optional field
                invoiceId = null;
            }

            final List<Payment.Item> finalItems = new ArrayList<>(items.length());

            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);

                // getString throws on a missing sku; a value that NonEmptyString.of rejects is
                // turned into an explicit exception so the whole event fails instead of keeping a
                // partial item list.
                final Optional<NonEmptyString> skuNe = NonEmptyString.of(item.getString("sku"));
                if (!skuNe.isPresent()) {
                    // The position in the message is 1-based: the second of three items is
                    // reported as "2/3".
                    throw new Exception(String.format(
                        Locale.getDefault(), "Item has an invalid SKU (%d/%d)", i + 1, items.length()));
                }

                final int quantity = item.getInt("quantity");
                // Zero and negative quantities are rejected, so every stored item has a quantity
                // of at least 1.
                if (quantity <= 0) {
                    throw new Exception(String.format(
                        Locale.getDefault(), "Item has an invalid quantity (%d/%d; sku=%s)", i + 1, items.length(), skuNe));
                }

                final Payment.Item finalItem = new Payment.Item(skuNe.get(), quantity);
                finalItems.add(finalItem);
            }

            // An empty "lineitems" array is an error; this guarantees the finalItems.get(0) calls
            // below.
            if (finalItems.isEmpty()) {
                throw new Exception("No items found");
            }

            final Map<String, String> customParams = new HashMap<>();

            // "custom_parameters" is optional; when it is absent the map stays empty, and
            // toPurchase then passes null for every custom field.
            final JSONObject customParamsJson = json.optJSONObject("custom_parameters");
            if (customParamsJson != null) {
                // Each value is read with optString and kept only if NonEmptyString.of accepts it,
                // so the map holds only values that passed that check and rejected keys are
                // dropped rather than stored as null.
                final Function<String, String> getStringD =
                        (name) -> NonEmptyString.of(customParamsJson.optString(name)).map(NonEmptyString::toString).orElse(null);
                customParamsJson.keys().forEachRemaining(param -> {
                    final String paramVal = getStringD.apply(param);
                    if (paramVal != null) {
                        customParams.put(param, paramVal);
                    }
                });
            }

            // The first line item becomes the primary item and the rest the additional list: items
            // [A, B, C] give item A and additionalItems [B, C].
            final List<Payment.Item> additionalItems = finalItems.stream()
                .skip(1)
                .collect(Collectors.toList());

            Logger.debug(String.format(
                Locale.getDefault(),
                "Payment event (id=%d order_id=%d invoice_id=%s sku=%s quantity=%d free=%b)\n%s",
                    id, orderId, invoiceId != null? invoiceId : "n/a", finalItems.get(0).getSku(), finalItems.get(0).getQuantity(), invoiceId == null,
                    customParams
                            .entrySet()
                            .stream()
                            .map(entry -> "\t" + entry.getKey() + "=" + entry.getValue())
                            .collect(Collectors.joining())));
            // The outer right marks a successful parse and the inner right marks a full Payment as
            // opposed to a PaymentMangled.
            return Either.right(Either.right(new Payment(id, json, finalItems.get(0), additionalItems, orderId, invoiceId, customParams)));
        } catch (Exception e) {
            return Either.left(Error.of(e,
                "Failed to parse a `payment` event (id=%d):\n%s", id, json));
        }
    }

    // Handles two input shapes, with or without a "billing" object; both are rewritten in place on
    // the caller's json into purchase.order.lineitems plus transaction, parsed by
    // parseEventPayment, and cleaned up only after that parse succeeds.
    static Either<Error, OrderPaid> parseEventOrderPaid(int id, JSONObject json) {
        try {
            // With "billing", its purchase and transaction objects are lifted to the top level and
            // the top-level order, with the items attached, is placed under purchase; this mutates
            // the billing purchase object and the order object as well as json.
            final JSONObject billing = json.optJSONObject("billing");
            final Either<Error, Pair<JSONObject, Runnable>> pair;
            if (billing != null) {
                final JSONObject purchase = billing.getJSONObject("purchase");
                final JSONObject transaction = billing.getJSONObject("transaction");
                final JSONArray items = json.getJSONArray("items");
                final JSONObject order = json.getJSONObject("order");
                // Puts lineitems on the original order object, so the cleanup below must remove it
                // again from that same object.
                order.put("lineitems", items);
                purchase.put("order", order);
                json.put("purchase", purchase);
                json.put("transaction", transaction);
                // The Runnable undoes the top-level keys and the added lineitems; it is only run
                // from the success path of the chain at the end of this method.
                pair = Either.right(Pair.create(json,
                        () -> {
                            try {
                                json.remove("purchase");
                                json.remove("transaction");
                                order.remove("lineitems");
                            } catch (Exception e) {
                                // A failed removal is logged and swallowed, so cleanup never turns
                                // a parsed event into an error.
                                Logger.errorD(Error.of(e, "Failed to remove transient JSON fields"));
                            }
                        }));
            } else {
                // Without "billing", new purchase and transaction objects are built from the
                // order's id, invoice_id and the items, leaving the original order object
                // unchanged.
                final JSONObject order = json.getJSONObject("order");
                final int orderId = order.getInt("id");
                final long invoiceId = order.optLong("invoice_id", -1);
                final JSONArray items = json.getJSONArray("items");
                final JSONObject orderDuplicate = new JSONObject();
                orderDuplicate.put("id", orderId);
                orderDuplicate.put("lineitems", items);
                final JSONObject purchaseTemp = new JSONObject();
                purchaseTemp.put("order", orderDuplicate);
                final JSONObject transactionTemp = new JSONObject();
                // The transaction id is set only when invoice_id is present, so
                // parseEventPayment's optLong sees it missing. For example, "order": {"id": 7}
                // yields a Payment whose invoice id is empty.
                if (invoiceId != -1) {
                    transactionTemp.put("id", invoiceId);
                }
                json.put("purchase", purchaseTemp);
                json.put("transaction", transactionTemp);
                // Only the two top-level keys need removing here, since lineitems went into the
                // new order copy rather than into the original order.
                pair = Either.right(Pair.create(json,
                        () -> {
                            try {
                                json.remove("purchase");
                                json.remove("transaction");
                            } catch (Exception e) {
                                Logger.errorD(Error.of(e, "Failed to remove transient JSON fields"));
                            }
                        }));
            }
            // Convert 'order_paid' into 'payment' to re-use parsing/validation code
            return pair                                                                            // Either<Error, Pair<JSONObject, Runnable>>
                .flatMapRight(pa ->
                        parseEventPayment(id, pa.first)                                            // Either<Error, PaymentMangled | Payment>
                        .flatMapRight(e -> e.mapLeft(pe -> Error.of("Failed to convert 'order_paid' event into 'payment' (id=%d):\n%s",
                                                        id, json)))                                // Payment
                        .mapRight(payment -> { pa.second.run(); return new OrderPaid(payment); })); // OrderPaid
        } catch (Exception e) {
            // Catches JSON errors from missing keys or from put while reshaping; such errors occur
            // before the cleanup exists, so any keys already added stay in json.
            return Either.left(Error.of(e,
                "Failed to parse an `order_paid` event (id=%d):\n%s", id, json));
        }
    }

    /**
     * The parsing logic is basically the same as {@link #parseEventPayment(int, JSONObject)}.
     */
    static Either<Error, Refund> parseEventRefund(int id, JSONObject json) {
        // Mirrors parseEventPayment's checks, but purchase.order and transaction.id are required
        // here, so a refund has no mangled variant and always has an invoice id.
        try {
            final JSONObject purchase = json.getJSONObject("purchase");
            final JSONObject transaction = json.getJSONObject("transaction");
            final JSONObject order = purchase.getJSONObject("order");

            final JSONArray items = order.getJSONArray("lineitems");
            final long orderId = order.getLong("id");
            // getLong throws when the id is missing, which fails the whole refund, unlike the
            // optional invoice id of a payment.
            final long invoiceId = transaction.getLong("id");

            final List<Refund.Item> finalItems = new ArrayList<>(items.length());

            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);

                final Optional<NonEmptyString> skuNe = NonEmptyString.of(item.getString("sku"));
                if (!skuNe.isPresent()) {
                    throw new Exception(String.format(
                            Locale.getDefault(), "Item has an invalid SKU (%d/%d)", i + 1, items.length()));
                }

                final int quantity = item.getInt("quantity");
                if (quantity <= 0) {
                    throw new Exception(String.format(
                            Locale.getDefault(), "Item has an invalid quantity (%d/%d; sku=%s)", i + 1, items.length(), skuNe));
                }

                final Refund.Item finalItem = new Refund.Item(skuNe.get(), quantity);
                finalItems.add(finalItem);
            }

            // An empty "lineitems" array is an error; this guarantees the finalItems.get(0) calls
            // below.
            if (finalItems.isEmpty()) {
                throw new Exception("No items found");
            }

            final Map<String, String> customParams = new HashMap<>();

            final JSONObject customParamsJson = json.optJSONObject("custom_parameters");
            if (customParamsJson != null) {
                final Function<String, String> getStringD =
                        (name) -> NonEmptyString.of(customParamsJson.optString(name)).map(NonEmptyString::toString).orElse(null);
                customParamsJson.keys().forEachRemaining(param -> {
                    final String paramVal = getStringD.apply(param);
                    if (paramVal != null) {
                        customParams.put(param, paramVal);
                    }
                });
            }

            // As with payments, the first line item is the primary one and the remaining items
            // form the additional list.
            final List<Refund.Item> additionalItems = finalItems.stream()
                .skip(1)
                .collect(Collectors.toList());

            Logger.debug(String.format(
                    Locale.getDefault(),
                    "Refund event (id=%d order_id=%d invoice_id=%d sku=%s quantity=%d)\n%s",
                        id, orderId, invoiceId, finalItems.get(0).getSku(), finalItems.get(0).getQuantity(),
                                customParams.entrySet()
                                        .stream()
                                        .map(entry -> "\t" + entry.getKey() + "=" + entry.getValue())
                                        .collect(Collectors.joining())));
            return Either.right(new Refund(id, json, finalItems.get(0), additionalItems, orderId, invoiceId, customParams));
        } catch (Exception e) {
            return Either.left(Error.of(e,
                "Failed to parse a `refund` event (id=%d):\n%s", id, json));
        }
    }

    // Carries only the id and raw JSON for any notification type without a dedicated parser; no
    // fields are validated.
    public static final class Custom extends PrivonorEvent {

        Custom(int id, JSONObject json) {
            super(id, json);
        }

    }

    /**
     * A `payment` event without `purchase.order`. See {@link #parseEventPayment(int, JSONObject)}.
     */
    public static final class PaymentMangled extends PrivonorEvent {

        PaymentMangled(int id, JSONObject json) {
            super(id, json);
        }

    }

    /**
     * Notification about a successful payment.
     */
    public static final class Payment extends PrivonorEvent {

        /**
         * The first line item of the order; parsing guarantees it is present.
         */
        private final Item item;
        private final List<Item> additionalItems;
        private final long orderId;
        /**
         * Nullable: null means the payload had no transaction id, and getInvoiceId exposes this as
         * an empty Optional.
         */
        private final Long invoiceId;
        /**
         * Holds only the custom parameters whose values NonEmptyString.of accepted during parsing.
         */
        private final Map<String, String> customParams;

        public Item getItem() {
            return item;
        }
        public List<Item> getAdditionalItems() {
            return additionalItems;
        }
        /**
         * Builds a new list on each call, primary item first, so changes to the returned list do
         * not affect the event.
         */
        public List<Item> getAllItems() {
            final List<Payment.Item> allProducts = new ArrayList<>(additionalItems.size() + 1);
            allProducts.add(item);
            allProducts.addAll(additionalItems);
            return allProducts;
        }
        public long getOrderId() {
            return orderId;
        }
        public Optional<Long> getInvoiceId() {
            return Optional.ofNullable(invoiceId);
        }
        public Map<String, String> getCustomParams() {
            return customParams;
        }

        private Payment(int id, JSONObject json,
                        Item item, List<Item> additionalItems,
                        long orderId, Long invoiceId,
                        Map<String, String> customParams) {
            super(id, json);
            this.item = item;
            this.additionalItems = additionalItems;
            this.orderId = orderId;
            this.invoiceId = invoiceId;
            this.customParams = customParams;
        }

        /**
         * skuNe is package-visible so toPurchase can pass the validated NonEmptyString directly,
         * while getSku exposes its plain string.
         */
        public static final class Item {

            final NonEmptyString skuNe;
            private final int quantity;

            Item(NonEmptyString skuNe, int quantity) {
                this.skuNe = skuNe;
                this.quantity = quantity;
            }

            public String getSku() {
                return skuNe.getString();
            }
            public int getQuantity() {
                return quantity;
            }

        }

        /**
         * Converts this event to {@link Purchase}.
         */
        public Either<Error, Purchase> toPurchase() {
            final String customPayload;
            final String customEtid;
            final String customOaid;
            final String customOpid;
            final String customTid;
            // With no custom parameters every field is null, the same result getOrDefault would
            // give for each missing key.
            if (!customParams.isEmpty()) {
                final Function<String, String> getStringUnsafe =
                        param -> customParams.getOrDefault(param, /* default= */ null); // XXX: may be null!
                customPayload = getStringUnsafe.apply("custom_payload");
                customEtid    = getStringUnsafe.apply("custom_etid");
                customOaid    = getStringUnsafe.apply("custom_oaid");
                customOpid    = getStringUnsafe.apply("custom_opid");
                customTid     = getStringUnsafe.apply("custom_tid");
            } else {
                customPayload = null;
                customEtid    = null;
                customOaid    = null;
                customOpid    = null;
                customTid     = null;
            }

            // Without an invoice ID, the hash of the concatenated SKUs is used instead
            final long token = getInvoiceId().orElseGet(() -> (long) getAllItems()
                    .stream()
                    .map(Item::getSku)
                    .collect(Collectors.joining()).hashCode());

            // The token used for signing is the invoice id when present; otherwise it is the
            // hashCode of the concatenated SKUs widened to long, so items "A1" and "B2" give
            // "A1B2".hashCode(), which may be negative.
            final UUID signature = Purchase.generateSignature(token, getOrderId());
            if (signature != null) {
                // Only the primary item's SKU goes into the Purchase; the additional items affect
                // only the fallback token above.
                final Either<BillingResult, Purchase> eitherPurchase =
                        Purchase.createForPrivonor(
                                /* sku= */ getItem().skuNe,
                                /* privonorSignature= */ signature,
                                /* privonorInvoiceId= */ getInvoiceId().orElse(null),
                                /* privonorOrderId= */ getOrderId(),
                                /* privonorCustomPayload= */ customPayload,
                                /* privonorCustomEtid= */ customEtid,
                                /* privonorCustomOaid= */ customOaid,
                                /* privonorCustomOpid= */ customOpid,
                                /* privonorCustomTid= */ customTid,
                                /* privonorEventId= */ getId());
                Logger.debug(String.format(
                        Locale.getDefault(),
                        "Generated purchase event signature (event_id=%d): %s", getId(), signature));
                // A BillingResult failure becomes an Error carrying its debug message; the success
                // value passes through unchanged.
                return eitherPurchase.mapLeft(br -> Error.forMessage(br.getDebugMessage()));
            }
            // Reached only when generateSignature returns null.
            return Either.left(Error.of("Failed to generate a signature for purchase event (id=%d sku=%s invoice_id=%s order_id=%d)",
                    getId(), getItem().getSku(), getInvoiceId().map(String::valueOf).orElse("n/a"), getOrderId()));
        }

    }

    /**
     * Notification about a paid order, wrapping the equivalent `payment` event.
     */
    public static final class OrderPaid extends PrivonorEvent {

        /**
         * Every accessor and toPurchase delegate to this wrapped Payment, so an OrderPaid behaves
         * like the payment it was converted into.
         */
        private final Payment event;

        public Payment.Item getItem() {
            return event.getItem();
        }
        public List<Payment.Item> getAdditionalItems() {
            return event.getAdditionalItems();
        }
        public long getOrderId() {
            return event.getOrderId();
        }
        public Optional<Long> getInvoiceId() { return event.getInvoiceId(); }
        public Map<String, String> getCustomParams() {
            return event.getCustomParams();
        }
        public Either<Error, Purchase> toPurchase() {
            return event.toPurchase();
        }

        Payment getEvent() {
            return event;
        }

        /**
         * Reuses the Payment's id and JSON object, so both events report the same id and share one
         * payload instance.
         */
        OrderPaid(Payment event) {
            super(event.getId(), event.getJson());
            this.event = event;
        }

    }

    // Built only by parseEventRefund, which guarantees a primary item, a required invoice id and
    // custom parameters filtered as for payments.
    public static final class Refund extends PrivonorEvent {

        private final Item item;
        private final List<Item> additionalItems;
        private final long orderId;
        /**
         * Primitive long, unlike Payment's nullable invoice id, because parseEventRefund requires
         * transaction.id.
         */
        private final long invoiceId;
        private final Map<String, String> customParams;

        public Item getItem() {
            return item;
        }
        public List<Item> getAdditionalItems() {
            return additionalItems;
        }
        public long getOrderId() {
            return orderId;
        }
        public long getInvoiceId() {
            return invoiceId;
        }
        public Map<String, String> getCustomParams() {
            return customParams;
        }

        private Refund(int id, JSONObject json,
                       Item item, List<Item> additionalItems,
                       long orderId, long invoiceId,
                       Map<String, String> customParams) {
            super(id, json);
            this.item = item;
            this.additionalItems = additionalItems;
            this.orderId = orderId;
            this.invoiceId = invoiceId;
            this.customParams = customParams;
        }

        /**
         * Same shape as Payment.Item; the quantity is at least 1 and the SKU passed NonEmptyString
         * validation during parsing.
         */
        public static final class Item {

            final NonEmptyString skuNe;
            private final int quantity;

            Item(NonEmptyString skuNe, int quantity) {
                this.skuNe = skuNe;
                this.quantity = quantity;
            }

            public String getSku() {
                return skuNe.getString();
            }
            public int getQuantity() {
                return quantity;
            }

        }

    }

}
