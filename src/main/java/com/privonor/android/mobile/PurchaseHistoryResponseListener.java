/*
 * Receives the result of a purchase history query together with its purchases.
 */
package com.privonor.android.mobile;

import java.util.List;

interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}
