/*
 * Describes a purchase flow for a payment token made elsewhere. It holds the token, an optional
 * developer payload, a canceller, and a nullable override of whether the purchases listener fires
 * when an order id is missing. The Builder gathers these values. build checks only that the token
 * is present and non-empty, then copies all four into final fields.
 */
package com.privonor.android.mobile;

/**
 * A billing flow for a payment token that the app's backend has made.
 */
public final class BillingFlowTokenParams {
    private final String paymentToken;
    private final String developerPayload;
    private final BillingFlowCanceller canceller;
    /**
     * A boxed Boolean, so it has three states: true, false, or null for no override.
     */
    private final Boolean invokePurchasesUpdatedIfOrderIdMissingOverride;

    public String getPaymentToken() {
        return paymentToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    BillingFlowCanceller getCanceller() {
        return canceller;
    }

    /**
     * Null leaves it to the payments config.
     */
    Boolean getInvokePurchasesUpdatedIfOrderIdMissingOverride() {
        return invokePurchasesUpdatedIfOrderIdMissingOverride;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String paymentToken;
        private String developerPayload;
        private BillingFlowCanceller canceller;
        private Boolean invokePurchasesUpdatedIfOrderIdMissingOverride;

        public Builder setPaymentToken(String paymentToken) {
            this.paymentToken = paymentToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setCanceller(BillingFlowCanceller canceller) {
            this.canceller = canceller;
            return this;
        }

        /**
         * Passing null clears an override set earlier on this builder.
         */
        public Builder setInvokePurchasesUpdatedIfOrderIdMissing(Boolean invoke) {
            this.invokePurchasesUpdatedIfOrderIdMissingOverride = invoke;
            return this;
        }

        /**
         * @throws IllegalArgumentException without a payment token
         */
        public BillingFlowTokenParams build() {
            // Null and empty both fail. A whitespace-only token such as " " passes, because only
            // isEmpty is checked.
            if (paymentToken == null || paymentToken.isEmpty()) {
                throw new IllegalArgumentException("A payment token is required");
            }
            return new BillingFlowTokenParams(this);
        }
    }

    private BillingFlowTokenParams(Builder b) {
        paymentToken = b.paymentToken;
        developerPayload = b.developerPayload;
        canceller = b.canceller;
        invokePurchasesUpdatedIfOrderIdMissingOverride = b.invokePurchasesUpdatedIfOrderIdMissingOverride;
    }
}
