/*
 * Immutable request that holds one purchase token and is made through newBuilder. build copies
 * whichever token was set last. A token that was never set stays null, and nothing checks it.
 */
package com.privonor.android.mobile;

public final class ValidateParams {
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

        public ValidateParams build() {
            return new ValidateParams(purchaseToken);
        }
    }

    private ValidateParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
