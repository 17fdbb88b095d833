/*
 * Immutable set of optional retry profile overrides. One covers all calls, and one each covers
 * authentication, product queries, purchase queries, consumption, order creation and pending order
 * status queries. The builder collects them, and build copies them in one step. Any slot left
 * unset stays null, meaning no override for that kind.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/**
 * Retry profiles for each kind of call; a missing one falls back to the default override, then to
 * {@link RetryProfile#getDefault()}.
 */
public final class RetryPolicies {
    /**
     * Null when not set. The getters hand back null unchanged, and no fallback is applied inside
     * this class.
     */
    private final RetryProfile defaultRetryProfileOverride;
    private final RetryProfile authenticateRetryProfileOverride;
    private final RetryProfile queryProductsRetryProfileOverride;
    private final RetryProfile queryPurchasesRetryProfileOverride;
    private final RetryProfile consumePurchasesRetryProfileOverride;
    private final RetryProfile createOrderRetryProfileOverride;
    private final RetryProfile pendingOrderStatusQueryRetryProfileOverride;

    public RetryProfile getDefaultRetryProfileOverride() {
        return defaultRetryProfileOverride;
    }

    public RetryProfile getAuthenticateRetryProfileOverride() {
        return authenticateRetryProfileOverride;
    }

    public RetryProfile getQueryProductsRetryProfileOverride() {
        return queryProductsRetryProfileOverride;
    }

    public RetryProfile getQueryPurchasesRetryProfileOverride() {
        return queryPurchasesRetryProfileOverride;
    }

    public RetryProfile getConsumePurchasesRetryProfileOverride() {
        return consumePurchasesRetryProfileOverride;
    }

    public RetryProfile getCreateOrderRetryProfileOverride() {
        return createOrderRetryProfileOverride;
    }

    public RetryProfile getPendingOrderStatusQueryRetryProfileOverride() {
        return pendingOrderStatusQueryRetryProfileOverride;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Each setter overwrites the previous value, and passing null clears it again.
         */
        private RetryProfile defaultOverride;
        private RetryProfile authenticate;
        private RetryProfile queryProducts;
        private RetryProfile queryPurchases;
        private RetryProfile consumePurchases;
        private RetryProfile createOrder;
        private RetryProfile pendingOrderStatusQuery;

        public Builder withDefaultRetryProfileOverride(RetryProfile profile) {
            defaultOverride = profile;
            return this;
        }

        public Builder withAuthenticateRetryProfileOverride(RetryProfile profile) {
            authenticate = profile;
            return this;
        }

        public Builder withQueryProductsRetryProfileOverride(RetryProfile profile) {
            queryProducts = profile;
            return this;
        }

        public Builder withQueryPurchasesRetryProfileOverride(RetryProfile profile) {
            queryPurchases = profile;
            return this;
        }

        public Builder withConsumePurchasesRetryProfileOverride(RetryProfile profile) {
            consumePurchases = profile;
            return this;
        }

        public Builder withCreateOrderRetryProfileOverride(RetryProfile profile) {
            createOrder = profile;
            return this;
        }

        public Builder withPendingOrderStatusQueryRetryProfileOverride(RetryProfile profile) {
            pendingOrderStatusQuery = profile;
            return this;
        }

        /**
         * Copies the current values, so changing the builder afterwards does not alter this
         * instance; one builder can make several.
         */
        public RetryPolicies build() {
            return new RetryPolicies(this);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only each profile's class simple name, not its settings, so two profiles of one
        // class with different settings print alike.
        return "RetryPolicies(default=" + name(defaultRetryProfileOverride)
                + " authenticate=" + name(authenticateRetryProfileOverride)
                + " queryProducts=" + name(queryProductsRetryProfileOverride)
                + " queryPurchases=" + name(queryPurchasesRetryProfileOverride)
                + " consumePurchases=" + name(consumePurchasesRetryProfileOverride)
                + " createOrder=" + name(createOrderRetryProfileOverride)
                + " pendingOrderStatusQuery=" + name(pendingOrderStatusQueryRetryProfileOverride) + ")";
    }

    private static String name(RetryProfile profile) {
        return profile != null ? profile.getClass().getSimpleName() : "<none>";
    }

    /**
     * Private, so instances come only from the builder, which copies every field here.
     */
    private RetryPolicies(Builder b) {
        defaultRetryProfileOverride = b.defaultOverride;
        authenticateRetryProfileOverride = b.authenticate;
        queryProductsRetryProfileOverride = b.queryProducts;
        queryPurchasesRetryProfileOverride = b.queryPurchases;
        consumePurchasesRetryProfileOverride = b.consumePurchases;
        createOrderRetryProfileOverride = b.createOrder;
        pendingOrderStatusQueryRetryProfileOverride = b.pendingOrderStatusQuery;
    }
}
