/*
 * Represents a purchase token for the vendor tagged by VENDOR_UUID, carrying an optional invoice
 * id and original order id beside the SKU. deflate builds the base JSON through createJson, adds
 * each id that is present under its own key and Base64-encodes the result. parse runs the reverse
 * through parseJson, with the vendor tag optional, and restores the ids from the same keys.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

final class DecodedPurchaseTokenPrivonor extends DecodedPurchaseToken {

    private static final String JSON_KEY_ORIGINAL_ORDER_ID = "uid";
    private static final String JSON_KEY_INVOICE_ID = "iid";

    /**
     * Either id may be null, meaning absent; the getters wrap them in Optional.
     */
    private final Long invoiceId;
    private final Long originalOrderId;

    public Optional<Long> getInvoiceId() {
        return Optional.ofNullable(invoiceId);
    }

    public Optional<Long> getOriginalOrderId() {
        return Optional.ofNullable(originalOrderId);
    }

    @Override
    public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
        return Optional.of(this);
    }

    @Override
    public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
        return Optional.empty();
    }

    @Override
    public Either<Error, String> deflate() {
        // A stored SKU that is empty yields a left Error before any JSON is built.
        return Either.ofOptional(
                        NonEmptyString.of(getSku()),
                        () -> Error.of("SKU is empty"))
                .flatMapRight(sku -> createJson(VENDOR_UUID, sku)
                        .flatMapRight(json -> {
                            try {
                                Optional<Long> invoiceId = getInvoiceId();
                                // Absent ids are left out rather than written, so parse later
                                // reads them back as absent.
                                if (invoiceId.isPresent()) {
                                    json.put(JSON_KEY_INVOICE_ID, invoiceId.get());
                                }
                                Optional<Long> originalOrderId = getOriginalOrderId();
                                if (originalOrderId.isPresent()) {
                                    json.put(JSON_KEY_ORIGINAL_ORDER_ID, originalOrderId.get());
                                }
                                // NO_WRAP keeps the encoded token on one line and NO_PADDING drops
                                // trailing '=' characters.
                                return Either.right(
                                        Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                                                Base64.NO_PADDING | Base64.NO_WRAP));
                            } catch (Exception e) {
                                // Logs the SKU and both ids, with n/a for absent ones, before
                                // returning the failure.
                                Logger.errorD(String.format(
                                        Locale.getDefault(),
                                        "Failed to deflate purchase token (sku=%s, invoiceId=%s originalOrderId=%s)",
                                        getSku(),
                                        getInvoiceId().map(String::valueOf).orElse("n/a"),
                                        getOriginalOrderId().map(String::valueOf).orElse("n/a")));
                                return Either.left(Error.of(e, "Failed to deflate a purchase token"));
                            }}));
    }

    @Override
    public String toString() {
        return "sku=" + getSku() + ", invoiceId=" + getInvoiceId().map(String::valueOf).orElse("n/a") +
                ", originalOrderId=" + getOriginalOrderId().map(String::valueOf).orElse("n/a");
    }

    DecodedPurchaseTokenPrivonor(NonEmptyString sku, Long invoiceId, Long originalOrderId) {
        super(sku);
        this.invoiceId = invoiceId;
        this.originalOrderId = originalOrderId;
    }

    static Either<Error, Optional<DecodedPurchaseTokenPrivonor>> parse(String deflatedToken) {
        // Passing false accepts a token with no tag but still rejects one whose tag differs from
        // VENDOR_UUID.
        return parseJson(deflatedToken, VENDOR_UUID, false).mapRight(optional -> optional.map(parsed -> {
            // A missing id falls back to -1, and any negative value is stored as null: {"iid": 42}
            // gives invoice id 42, while no "uid" key gives -1 and so no original order id.
            long invoiceId = parsed.getJson().optLong(JSON_KEY_INVOICE_ID, -1);
            long originalOrderId = parsed.getJson().optLong(JSON_KEY_ORIGINAL_ORDER_ID, -1);
            return new DecodedPurchaseTokenPrivonor(
                    parsed.getSku(),
                    invoiceId >= 0 ? invoiceId : null,
                    originalOrderId >= 0 ? originalOrderId : null);
        }));
    }

    private static final UUID VENDOR_UUID = UUID.fromString("ed01a8e0-7bb4-4bec-95c8-a6f2e1bfb961");
}
