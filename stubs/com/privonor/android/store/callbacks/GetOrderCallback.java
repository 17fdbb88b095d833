package com.privonor.android.store.callbacks;

import com.privonor.android.store.entity.response.order.OrderResponse;

/**
 * Stand-in for the vendor's store SDK: see XStore.
 */
public interface GetOrderCallback {
    void onSuccess(OrderResponse response);

    void onError(Throwable throwable, String errorMessage);
}
