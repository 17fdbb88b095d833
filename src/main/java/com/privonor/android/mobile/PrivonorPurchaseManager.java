/*
 * Abstract source of purchases with three operations: querying purchases, consuming one, and
 * finishing a billing flow. Query and consume take an auth token, a retry policy, a thread pool
 * and a consumer that receives a StartStopWatch. They complete a future with either a
 * BillingResult or the value. completeBillingFlow instead answers directly from a payments result
 * and the original order.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.XPayments;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Where purchases come from: the inventory, or the event feed.
 */
abstract class PrivonorPurchaseManager {
    /**
     * Holds the purchases a query returned, stored as given without copying.
     */
    static final class QueryResult {
        private final List<Purchase> purchases;

        QueryResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        List<Purchase> getPurchases() {
            return purchases;
        }
    }

    abstract CompletableFuture<Either<BillingResult, QueryResult>> query(
            AuthToken authToken, QueryPurchasesParams queryParams, AsyncRetryScheduler.RetryPolicy retryPolicy,
            ThreadPool threadPool, Consumer<StartStopWatch> watchConsumer);

    /**
     * Completes with a DecodedPurchaseToken on success, alongside the one passed in as
     * preparsedPurchaseToken.
     */
    abstract CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
            AuthToken authToken, ConsumeParams consumeParams, DecodedPurchaseToken preparsedPurchaseToken,
            AsyncRetryScheduler.RetryPolicy retryPolicy, ThreadPool threadPool, Consumer<StartStopWatch> watchConsumer);

    /**
     * The purchases of a completed payment, or empty when they arrive later by another way.
     */
    abstract Optional<Either<BillingResult, List<Purchase>>> completeBillingFlow(
            XPayments.Result privonorPaymentsResult, OrderInfo originalOrderInfo,
            ICreateBillingFlowResultCallback createBillingFlowResultCallback);
}
