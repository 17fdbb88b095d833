/*
 * Callback for a consume request, given its result and the purchase token.
 */
package com.privonor.android.mobile;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
