package com.privonor.android.inventory.callback;

import com.privonor.android.inventory.entity.response.InventoryResponse;

/**
 * Stand-in for the vendor's inventory SDK: see XInventory.
 */
public interface GetInventoryCallback {
    void onSuccess(InventoryResponse inventoryResponse);

    void onError(Throwable throwable, String errorMessage);
}
