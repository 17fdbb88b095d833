/*
 * Callback for a billing config request, given its result and config object.
 */
package com.privonor.android.mobile;

interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, Object billingConfig);
}
