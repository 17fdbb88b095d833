/*
 * A package-private callback whose one method receives a BillingResult.
 */
package com.privonor.android.mobile;

interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
