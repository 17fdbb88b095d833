/*
 * Takes a billing result and the purchases it concerns when purchases are updated.
 */
package com.privonor.android.mobile;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
