/*
 * Receives the result of a purchases query together with the purchases it returned.
 */
package com.privonor.android.mobile;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
