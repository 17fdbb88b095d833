/*
 * Describes one purchase flow: the products to buy, optional order ids, payload, tracking and
 * payment method values, and a canceller that stops the flow. The mutable Builder collects the
 * values, and build copies them by reference into final fields. build does no validation, so
 * missing or empty values reach whoever reads these params unchanged. ProductDetailsParams wraps a
 * single ProductDetails the same way.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * What to buy in a billing flow, and the ids that go with the order.
 */
public final class BillingFlowParams {
    /**
     * Wraps one product of the flow; its builder also accepts a null ProductDetails, since nothing
     * is checked.
     */
    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }
    }

    /**
     * Package-private, so the billing client reads it directly. It is the Builder's own list
     * object, not a further copy, and it defaults to an empty ArrayList when no list was set.
     */
    final List<ProductDetailsParams> productDetailsParamsList;
    final String developerPayload;
    final String externalTransactionId;
    final String externalTransactionToken;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    final String trackingId;
    /**
     * Boxed, so an unset payment method stays null rather than 0.
     */
    final Integer paymentMethodId;
    /**
     * Null when the app set no canceller.
     */
    private final BillingFlowCanceller canceller;

    BillingFlowCanceller getCanceller() {
        return canceller;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        private String developerPayload;
        private String externalTransactionId;
        private String externalTransactionToken;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;
        private String trackingId;
        private Integer paymentMethodId;
        private BillingFlowCanceller canceller;

        /**
         * Copies the given list into a new ArrayList, so later changes to the caller's list don't
         * reach the params. A null argument throws NullPointerException.
         */
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setExternalTransactionId(String externalTransactionId) {
            this.externalTransactionId = externalTransactionId;
            return this;
        }

        public Builder setExternalTransactionToken(String externalTransactionToken) {
            this.externalTransactionToken = externalTransactionToken;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setTrackingId(String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        public Builder setPaymentMethodId(Integer paymentMethodId) {
            this.paymentMethodId = paymentMethodId;
            return this;
        }

        public Builder setCanceller(BillingFlowCanceller canceller) {
            this.canceller = canceller;
            return this;
        }

        /**
         * A builder can be reused, since each build reads its current values. Params built from
         * the same builder share one product list object.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    private BillingFlowParams(Builder b) {
        productDetailsParamsList = b.productDetailsParamsList;
        developerPayload = b.developerPayload;
        externalTransactionId = b.externalTransactionId;
        externalTransactionToken = b.externalTransactionToken;
        obfuscatedAccountId = b.obfuscatedAccountId;
        obfuscatedProfileId = b.obfuscatedProfileId;
        trackingId = b.trackingId;
        paymentMethodId = b.paymentMethodId;
        canceller = b.canceller;
    }
}
