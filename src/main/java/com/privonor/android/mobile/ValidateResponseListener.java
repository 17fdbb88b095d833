/*
 * Callback that receives a validation's BillingResult together with the purchase token it
 * concerns.
 */
package com.privonor.android.mobile;

public interface ValidateResponseListener {
    void onValidateResponse(BillingResult billingResult, String purchaseToken);
}
