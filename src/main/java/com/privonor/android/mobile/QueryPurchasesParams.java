/*
 * Holds the product type a purchases query asks for, set through a builder.
 */
package com.privonor.android.mobile;

public final class QueryPurchasesParams {
    private final String productType;

    public String getProductType() {
        return productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults to INAPP, so a builder used without setProductType still yields a type.
         */
        private String productType = BillingClient.ProductType.INAPP;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }
}
