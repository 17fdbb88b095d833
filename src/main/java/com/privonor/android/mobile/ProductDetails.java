/*
 * Builds a catalog product from a fetched store item, using the item's SKU as the product id. When
 * the item's price has both an amount and a currency, it also builds a one-time offer. The offer
 * holds a localized price string, the currency code and the amount in micros. An item without a
 * SKU, or with a price that cannot be formatted, becomes a failed BillingResult instead.
 */
package com.privonor.android.mobile;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * A product of the store catalog.
 */
public final class ProductDetails {
    /**
     * The price of a one-time purchase.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        /**
         * The price times 1,000,000, so 4.99 is stored as 4990000.
         */
        private final long fullPriceAmountMicros;

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getFullPriceAmountMicros() {
            return fullPriceAmountMicros;
        }

        private OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode, long fullPriceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.fullPriceAmountMicros = fullPriceAmountMicros;
        }
    }

    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public String getProductId() {
        return productId;
    }

    /**
     * Null for an item without a price in real currency.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /**
     * The price is formatted for the item's locale (the device's when it has none).
     */
    static Either<BillingResult, ProductDetails> fromFetchedVirtualItem(FetchedVirtualItem item) {
        final VirtualItemsResponse.Item virtualItem = item.getVirtualItem();
        // A null or empty SKU is rejected with ITEM_UNAVAILABLE, because the SKU becomes the
        // product id.
        if (virtualItem.getSku() == null || virtualItem.getSku().isEmpty()) {
            return Either.left(BillingResult.create(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Store item has no SKU"));
        }
        final VirtualItemsResponse.Price price = virtualItem.getPrice();
        OneTimePurchaseOfferDetails offer = null;
        // A price missing its amount or currency is not an error; the product is built with no
        // offer, and the getter then returns null.
        if (price != null && price.getAmountDecimal() != null && price.getCurrencyId() != null) {
            try {
                final NumberFormat format = NumberFormat.getCurrencyInstance(item.getLocale().orElse(Locale.getDefault()));
                // Currency.getInstance throws for an unknown currency code, and the catch below
                // reports that as an invalid price.
                format.setCurrency(Currency.getInstance(price.getCurrencyId()));
                final BigDecimal amount = BigDecimal.valueOf(price.getAmountDecimal());
                // movePointRight(6).longValue drops any digits past the sixth decimal, so
                // 0.1234567 gives 123456 micros.
                offer = new OneTimePurchaseOfferDetails(format.format(amount), price.getCurrencyId(),
                        amount.movePointRight(6).longValue());
            } catch (Exception e) {
                return Either.left(Error.of(e, "Store item has an invalid price (sku=%s)", virtualItem.getSku()).toBillingResult());
            }
        }
        return Either.right(new ProductDetails(virtualItem.getSku(), offer));
    }

    private ProductDetails(String productId, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.productId = productId;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }
}
