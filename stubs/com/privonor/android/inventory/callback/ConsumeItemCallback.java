package com.privonor.android.inventory.callback;

/**
 * Stand-in for the vendor's inventory SDK: see XInventory.
 */
public interface ConsumeItemCallback {
    void onSuccess();

    void onError(Throwable throwable, String errorMessage);
}
