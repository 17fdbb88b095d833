/*
 * Builder-made list of the products to ask details for; each product is an id with a type that
 * defaults to INAPP. getSignature turns the list into a key of "type:id" strings that keeps both
 * order and duplicates. Two requests therefore match only when they list the same products in the
 * same order.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The products whose details are asked for.
 */
public final class QueryProductDetailsParams {
    public static final class Product {
        private final String productId;
        private final String productType;

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            /**
             * INAPP unless set. setProductType(null) stores null, which then shows as "null:id" in
             * the signature.
             */
            private String productType = BillingClient.ProductType.INAPP;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                // A null product id is accepted here and shows as "type:null" in the signature.
                return new Product(productId, productType);
            }
        }

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }
    }

    /**
     * Identifies a request by its products, so that equal requests share one query.
     */
    static final class Signature {
        private final List<String> key;

        private Signature(List<String> key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            // Equal exactly when the two key lists are equal element by element, in the same
            // order.
            return o instanceof Signature && ((Signature) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return key.toString();
        }
    }

    private final List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }

    Signature getSignature() {
        // For example, a product of type "inapp" with id "p1" yields the key entry "inapp:p1".
        return new Signature(productList.stream()
                .map(product -> product.getProductType() + ":" + product.getProductId())
                .collect(Collectors.toList()));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            // Copies the given list, so later changes by the caller do not reach the built params.
            // A null list throws.
            this.productList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }
}
