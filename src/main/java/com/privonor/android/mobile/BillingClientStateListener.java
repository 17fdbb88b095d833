/*
 * Callback that receives the BillingResult once billing client setup finishes.
 */
package com.privonor.android.mobile;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
