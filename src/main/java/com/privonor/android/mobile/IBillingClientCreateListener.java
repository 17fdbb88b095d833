/*
 * Callback pair for creating a BillingClient: it gets the client on success, or the BillingResult
 * on failure.
 */
package com.privonor.android.mobile;

public interface IBillingClientCreateListener {
    void onBillingClientCreated(BillingClient client);

    void onBillingClientCreateFailed(BillingResult result);
}
