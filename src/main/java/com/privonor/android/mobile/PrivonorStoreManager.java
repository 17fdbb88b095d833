/*
 * Turns the store SDK's callback calls for listing virtual items, looking up an order and creating
 * an order by SKU into futures of Either. Store credentials are set globally through init, so each
 * call first re-initializes the store with the project ID and the stored auth token. An exception
 * thrown while starting a request completes the future with an error, in the same way as an error
 * callback.
 */
package com.privonor.android.mobile;

import com.privonor.android.store.XStore;
import com.privonor.android.store.callbacks.CreateOrderCallback;
import com.privonor.android.store.callbacks.GetOrderCallback;
import com.privonor.android.store.callbacks.GetVirtualItemsCallback;
import com.privonor.android.store.entity.request.payment.PaymentOptions;
import com.privonor.android.store.entity.response.items.VirtualItemsResponse;
import com.privonor.android.store.entity.response.order.OrderResponse;
import com.privonor.android.store.entity.response.payment.CreateOrderResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;

final class PrivonorStoreManager {
    private final ProjectId projectId;
    /**
     * Latest token from updateAuthToken; null until the first update.
     */
    private AuthToken authToken;

    public PrivonorStoreManager(ProjectId projectId) {
        this.projectId = projectId;
    }

    /**
     * Stores the token and applies it at once, so the store uses the new credentials from now on.
     */
    public void updateAuthToken(AuthToken authToken) {
        this.authToken = authToken;
        applyAuthToken(authToken);
    }

    public CompletableFuture<Either<Error, VirtualItemsResponse>> queryVirtualItemsAsync(
            int limit,
            int offset,
            String locale,
            List<String> additionalFields,
            String country,
            Boolean promo,
            boolean withAuth
    ) {
        CompletableFuture<Either<Error, VirtualItemsResponse>> future = new CompletableFuture<>();
        try {
            // Without auth, the store is initialized with no token for this one request; the
            // finally block then puts the stored token back.
            applyAuthToken(withAuth ? authToken : null);
            XStore.getVirtualItems(new GetVirtualItemsCallback() {
                @Override
                public void onSuccess(VirtualItemsResponse virtualItemsResponse) {
                    FutureUtils.completeAsRight(future, virtualItemsResponse);
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    FutureUtils.completeAsLeft(future, Error.of(throwable, "Failed to fetch virtual items page (offset=%d count=%d):\n%s", offset, limit, errorMessage));
                }
            }, limit, offset, locale, additionalFields, country, promo);
        } catch (Exception e) {
            FutureUtils.completeAsLeft(future, Error.of(e, "Failed to fetch virtual items page (offset=%d count=%d)", offset, limit));
        } finally {
            // Runs right after the request is issued, not when its callback arrives.
            applyAuthToken(authToken);
        }
        return future;
    }

    public CompletableFuture<Either<Error, OrderResponse>> queryOrderAsync(
            long orderId
    ) {
        CompletableFuture<Either<Error, OrderResponse>> future = new CompletableFuture<>();
        try {
            // Re-applied before each request in case another call changed the global store setup.
            applyAuthToken(authToken);
            XStore.getOrder(new GetOrderCallback() {
                @Override
                public void onSuccess(OrderResponse orderResponse) {
                    FutureUtils.completeAsRight(future, orderResponse);
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    FutureUtils.completeAsLeft(future, Error.of(throwable, "Failed to query order (order_id=%d)\n  %s", orderId, errorMessage));
                }
            }, String.valueOf(orderId));
        } catch (Exception e) {
            FutureUtils.completeAsLeft(future, Error.of(e, "Failed to issue an order query request (order_id=%d)", orderId));
        }
        return future;
    }

    public CompletableFuture<Either<Error, CreateOrderResponse>> createOrderBySkuAsync(
            String sku,
            PaymentOptions options,
            long quantity,
            String promoCode
    ) {
        CompletableFuture<Either<Error, CreateOrderResponse>> future = new CompletableFuture<>();
        try {
            applyAuthToken(authToken);
            // Creates the order for the given quantity of the SKU, with the payment options and
            // promo code passed through as given.
            XStore.createOrderByItemSku(new CreateOrderCallback() {
                @Override
                public void onSuccess(CreateOrderResponse createOrderResponse) {
                    FutureUtils.completeAsRight(future, createOrderResponse);
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    FutureUtils.completeAsLeft(future, Error.of(throwable, "Failed to create an order (sku=%s)\n  %s", sku, errorMessage));
                }
            }, sku, options, quantity, promoCode);
        } catch (Exception e) {
            FutureUtils.completeAsLeft(future, Error.of(e, "Failed to issue a create order request (sku=%s)", sku));
        }
        return future;
    }

    private void applyAuthToken(AuthToken authToken) {
        // A null token initializes the store with no token.
        XStore.init(projectId.value, authToken != null ? authToken.getToken() : null);
    }
}
