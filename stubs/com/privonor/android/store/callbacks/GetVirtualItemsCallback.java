package com.privonor.android.store.callbacks;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

/**
 * Stand-in for the vendor's store SDK: see XStore.
 */
public interface GetVirtualItemsCallback {
    void onSuccess(VirtualItemsResponse response);

    void onError(Throwable throwable, String errorMessage);
}
