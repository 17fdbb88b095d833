/*
 * Carries the purchase token of a purchase to consume, built through a Builder. build does not
 * check the token, so a null or empty one is kept as set.
 */
package com.privonor.android.mobile;

public final class ConsumeParams {
    private final String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
