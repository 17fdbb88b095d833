/*
 * Builds purchases from the user's inventory rather than from events. query fetches inventory
 * pages, at most 50 items each, under a retry policy. It keeps items that have a SKU and a type,
 * are not time-limited, and match the requested product type. Each unit of quantity becomes one
 * synthetic purchase with a random order and invoice ID and a generated signature. consume removes
 * one unit of the token's SKU through the inventory API, also with retry, and completeBillingFlow
 * turns the invoice ID of a payment result into the callback's purchase list. Stopwatch timings
 * are reported only when a stopwatch consumer is given.
 */
package com.privonor.android.mobile;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.inventory.callback.ConsumeItemCallback;
import com.privonor.android.inventory.callback.GetInventoryCallback;
import com.privonor.android.inventory.entity.response.InventoryResponse;
import com.privonor.android.payments.XPayments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class PrivonorPurchaseManagerInventory extends PrivonorPurchaseManager {
    /**
     * Requested page size; fetchInventoryItemsAsync clamps it to the range 0 to 50.
     */
    private final int maxItemsPerPage;
    /**
     * Asked before each page with its offset and count; returning true ends paging with the items
     * fetched so far.
     */
    private final ICheckIfInterruptedCallback checkIfInterruptedCallback;

    PrivonorPurchaseManagerInventory(
            int maxItemsPerPage,
            ICheckIfInterruptedCallback checkIfInterruptedCallback
    ) {
        this.maxItemsPerPage = maxItemsPerPage;
        this.checkIfInterruptedCallback = checkIfInterruptedCallback;
    }

    @Override
    public CompletableFuture<Either<BillingResult, PrivonorPurchaseManager.QueryResult>> query(
            AuthToken authToken,
            QueryPurchasesParams queryParams,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            ThreadPool threadPool,
            Consumer<StartStopWatch> watchConsumer
    ) {
        // Started when the query starts and handed to watchConsumer once processing ends; null
        // when no consumer is given.
        final StartStopWatch watch = watchConsumer != null ? new StartStopWatch() : null;
        return FutureUtils.mapRight(
                FutureUtils.runWithRetry(
                        () -> fetchInventoryItemsAsync(
                                maxItemsPerPage,
                                ((offset, count) -> checkIfInterruptedCallback.onCheckIfInterrupted(offset, count, "PrivonorPurchaseManagerInventory")),
                                threadPool,
                                watch != null
                                        ? (w) -> w.stop("[PrivonorPurchaseManagerInventory] Fetched inventory items", Logger::verbose)
                                        : null
                        ),
                        retryPolicy,
                        threadPool.getExecutorService()
                ),
                (items) -> {
                    // A separate watch that times only the filtering and conversion step.
                    StartStopWatch w = watch != null ? new StartStopWatch() : null;

                    // Filter & convert items to purchases
                    Logger.debug(String.format("Filtering purchases fetch request (type=%s)", queryParams.getProductType()));
                    // Lists of more than 64 items use a parallel stream; the list is collected in
                    // encounter order either way. VIRTUAL_GOOD maps to "virtual_good",
                    // VIRTUAL_CURRENCY to "virtual_currency" and any other type to "". An item
                    // stays only if the converted product type equals the requested one.
                    List<Purchase> purchases = (items.size() > 64 ? items.parallelStream() : items.stream())
                            .filter((item) -> item.getSku() != null
                                    && item.getVirtualItemType() != InventoryResponse.Item.VirtualItemType.TIME_LIMITED_ITEM
                                    && item.getType() != null
                                    && MiscUtils.convPrivonorItemTypeToProductType(
                                            (item.getType() == InventoryResponse.Item.Type.VIRTUAL_GOOD)
                                                    ? "virtual_good"
                                                    : ((item.getType() == InventoryResponse.Item.Type.VIRTUAL_CURRENCY) ? "virtual_currency" : ""))
                                    .filter((s) -> s.equals(queryParams.getProductType()))
                                    .isPresent())
                            .map((item) -> {
                                // If NonEmptyString.of yields nothing for the SKU, the item adds
                                // no purchases.
                                return NonEmptyString.of(item.getSku())
                                        .map((sku) -> {
                                            // A missing quantity counts as 1. Example: quantity 3
                                            // produces three purchases, each with its own random
                                            // ID.
                                            long quantity = Optional.ofNullable(item.getQuantity()).orElse(1L);
                                            List<Either<BillingResult, Purchase>> list = new ArrayList<>((int) quantity);
                                            while (list.size() < quantity) {
                                                // One random value serves as both order ID and
                                                // invoice ID, and it is drawn again on every query,
                                                // so these purchases get new IDs each time.
                                                long id = MiscUtils.randomInclusive(Integer.MAX_VALUE);
                                                long orderId = id;
                                                long invoiceId = id;
                                                // A null signature becomes an error result;
                                                // otherwise the purchase is built from the SKU, the
                                                // signature and the two IDs.
                                                list.add(
                                                        Either.ofNullable(Purchase.generateSignature(orderId, invoiceId), () -> Error.of("Failed to generate a signature (sku=%s order_id=%d invoice_id=%d)", sku, orderId, invoiceId).toBillingResult())
                                                                .flatMapRight((s) -> Purchase.createForPrivonor(sku, s, orderId, invoiceId, null, null, null, null, null, null))
                                                );
                                            }

                                            // When merging fails, the error is logged and null is
                                            // returned; Optional.map turns that null into an empty
                                            // Optional, so the item yields an empty list.
                                            return Either.merge(list).getRightOr((e) -> {
                                                Logger.errorD(String.format("Failed to create a purchase, while fetching the inventory (sku=%s): %s", sku, e));
                                                return null;
                                            });
                                        })
                                        .orElse(Collections.<Purchase>emptyList());
                            })
                            .flatMap(List::stream)
                            .collect(Collectors.toList());

                    if (w != null) {
                        w.stop("[PrivonorPurchaseManagerInventory] Processed inventory items", Logger::verbose);
                    }
                    // The watch started at the beginning of the query is passed to the caller's
                    // consumer after processing.
                    if (watchConsumer != null) {
                        watchConsumer.accept(watch);
                    }
                    return new PrivonorPurchaseManager.QueryResult(purchases);
                },
                threadPool.getExecutorService()
        );
    }

    @Override
    public CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
            AuthToken authToken,
            ConsumeParams consumeParams,
            DecodedPurchaseToken preparsedPurchaseToken,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            ThreadPool threadPool,
            Consumer<StartStopWatch> watchConsumer
    ) {
        // Each attempt consumes one unit of the SKU in the decoded token; runWithRetry repeats the
        // attempt according to the retry policy.
        final StartStopWatch watch = watchConsumer != null ? new StartStopWatch() : null;
        return FutureUtils.map(
                FutureUtils.runWithRetry(
                        () -> {
                            CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> future = new CompletableFuture<>();
                            try {
                                // Callbacks complete the future: success with the token unchanged,
                                // and an error with a BillingResult; an exception thrown while
                                // starting the call also completes it as an error.
                                XInventory.consumeItem(preparsedPurchaseToken.getSku(), 1L, null, new ConsumeItemCallback() {
                                    @Override
                                    public void onSuccess() {
                                        FutureUtils.completeAsRight(future, preparsedPurchaseToken);
                                    }

                                    @Override
                                    public void onError(Throwable throwable, String errorMessage) {
                                        Error e = Error.of(throwable, "Failed to consume an item (purchaseToken=%s):\n  %s", consumeParams.getPurchaseToken(), errorMessage);
                                        Logger.errorD(e);
                                        FutureUtils.completeAsLeft(future, e.toBillingResult());
                                    }
                                });
                            } catch (Exception e) {
                                Error ee = Error.of(e, "Failed to consume an item (sku=%s)", preparsedPurchaseToken.getSku());
                                Logger.errorD(ee);
                                FutureUtils.completeAsLeft(future, ee.toBillingResult());
                            }
                            return future;
                        },
                        retryPolicy,
                        threadPool.getExecutorService()
                ),
                (p) -> {
                    // The result passes through unchanged; only the stopwatch is reported.
                    if (watchConsumer != null) {
                        watchConsumer.accept(watch);
                    }
                    return p;
                },
                threadPool.getExecutorService()
        );
    }

    @Override
    public Optional<Either<BillingResult, List<Purchase>>> completeBillingFlow(XPayments.Result privonorPaymentsResult, OrderInfo originalOrderInfo, ICreateBillingFlowResultCallback createBillingFlowResultCallback) {
        // Always returns a present Optional: an error when the payment result has no invoice ID,
        // otherwise whatever the callback builds from the order info and invoice ID.
        return Optional.of(
                Either.ofOptional(MiscUtils.extractInvoiceIdFromResult(privonorPaymentsResult), () -> Error.of("Payment result doesn't have a valid invoice ID (sku=%s order_id=%d)", originalOrderInfo.skuNe, originalOrderInfo.orderId))
                        .mapLeft(Error::toBillingResult)
                        .flatMapRight((x) -> createBillingFlowResultCallback.onCreateBillingFlowResult(originalOrderInfo, x))
        );
    }

    /**
     * Page size is clamped: a limit of 100 becomes 50 and -5 becomes 0.
     */
    private static CompletableFuture<Either< BillingResult, List<InventoryResponse.Item>>> fetchInventoryItemsAsync(int limit, BiFunction<Integer, Integer, Boolean> checkIfInterruptedCallback, ThreadPool threadPool, Consumer<StartStopWatch> watchConsumer) {
        final StartStopWatch watch = watchConsumer != null ? new StartStopWatch() : null;
        return FutureUtils.map(
                PagedFetcher.<InventoryResponse.Item>fetch(
                        Math.max(0, Math.min(limit, 50)),
                        threadPool.getExecutorService(),
                        (offset, count) -> {
                            // Interruption ends paging as finished, so the pages already fetched
                            // are still returned.
                            if (checkIfInterruptedCallback.apply(offset, count)) {
                                return CompletableFuture.completedFuture(PagedFetcher.FetchResult.forFinished());
                            }

                            CompletableFuture<Optional<InventoryResponse>> future = new CompletableFuture<>();
                            try {
                                XInventory.getInventory(new GetInventoryCallback() {
                                    @Override
                                    public void onSuccess(InventoryResponse inventoryResponse) {
                                        future.complete(Optional.of(inventoryResponse));
                                    }

                                    @Override
                                    public void onError(Throwable throwable, String errorMessage) {
                                        Logger.errorD(Error.of(throwable, "Failed to fetch inventory items page (offset=%d count=%d):\n%s", offset, count, errorMessage));
                                        // A failed page is logged and completed as empty, which
                                        // ends paging instead of failing the fetch.
                                        future.complete(Optional.empty());
                                    }
                                }, count, offset);
                            } catch (Exception e) {
                                Logger.errorD("Caught an exception during inventory items fetching", e);
                                future.complete(Optional.empty());
                            }

                            // A response continues paging with its items; an empty result finishes
                            // it.
                            return FutureUtils.map(
                                    future,
                                    (response) -> OptionalUtils.fold(response,
                                            (x) -> PagedFetcher.FetchResult.forContinue(x.getItems()),
                                            PagedFetcher.FetchResult::forFinished),
                                    threadPool.getExecutorService());
                        }),
                (items) -> {
                    if (watchConsumer != null) {
                        watchConsumer.accept(watch);
                    }
                    // The result is always Right; an absent item list becomes an empty list.
                    return Either.right(items.orElseGet(Collections::emptyList));
                },
                threadPool.getExecutorService()
        );
    }

    /**
     * Called before each inventory page with its offset and count; returning true stops the fetch.
     */
    interface ICheckIfInterruptedCallback {
        boolean onCheckIfInterrupted(int offset, int count, String t);
    }
}
