/*
 * Immutable holder for one purchase order: order id, access token, SKU, developer payload,
 * external transaction id, account and profile identifiers and activity settings. The constructor
 * sets each field once and checks nothing, so null values pass through unchanged.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.data.AccessToken;

final class OrderInfo {
    /**
     * Unlike the other fields, this one is visible only within the package.
     */
    final long orderId;
    public final AccessToken accessToken;
    public final NonEmptyString skuNe;
    public final String developerPayload;
    public final String externalTransactionId;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;
    public final ConfigWithoutIntegration.Payments.Activity activity;

    public OrderInfo(long orderId, AccessToken accessToken, NonEmptyString skuNe,
                     String developerPayload, String externalTransactionId,
                     String obfuscatedAccountId, String obfuscatedProfileId,
                     ConfigWithoutIntegration.Payments.Activity activity) {
        this.orderId = orderId;
        this.accessToken = accessToken;
        this.skuNe = skuNe;
        this.developerPayload = developerPayload;
        this.externalTransactionId = externalTransactionId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.activity = activity;
    }
}
