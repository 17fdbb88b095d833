package com.privonor.android.mobile;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * A pending product details query, shared by the callers that asked for the same products.
 */
final class QueryProductsDetailsRequest {
    final CompletableFuture<Either<BillingResult, List<ProductDetails>>> future;
    final int refCount;

    QueryProductsDetailsRequest(CompletableFuture<Either<BillingResult, List<ProductDetails>>> future) {
        this(future, 1);
    }

    QueryProductsDetailsRequest withIncRefCount() {
        return new QueryProductsDetailsRequest(future, refCount + 1);
    }

    /**
     * Empty once no caller waits on it any more.
     */
    Optional<QueryProductsDetailsRequest> withDecRefCount() {
        return refCount > 1 ? Optional.of(new QueryProductsDetailsRequest(future, refCount - 1)) : Optional.empty();
    }

    private QueryProductsDetailsRequest(CompletableFuture<Either<BillingResult, List<ProductDetails>>> future, int refCount) {
        this.future = future;
        this.refCount = refCount;
    }
}
