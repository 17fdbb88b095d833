package com.privonor.android.store.callbacks;

import com.privonor.android.store.entity.response.payment.CreateOrderResponse;

/**
 * Stand-in for the vendor's store SDK: see XStore.
 */
public interface CreateOrderCallback {
    void onSuccess(CreateOrderResponse response);

    void onError(Throwable throwable, String errorMessage);
}
