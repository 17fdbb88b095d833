/*
 * Holds shared BillingResult constants for calls that answer at once: success, cancellation, a
 * closed connection and rejections. Each is built once when the class loads and then reused, which
 * works because BillingResult exposes no setters. DEVELOPER_ERROR marks misuse by the caller, such
 * as an empty product list, an unknown feature or a second connect. FEATURE_NOT_SUPPORTED marks
 * requests this client declines.
 */
package com.privonor.android.mobile;

import static com.privonor.android.mobile.BillingClient.BillingResponseCode.DEVELOPER_ERROR;
import static com.privonor.android.mobile.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;

/**
 * Shared results of the calls that answer without any work.
 */
final class BillingResultHelper {
    static final BillingResult OK = BillingResult.create(BillingClient.BillingResponseCode.OK, "");
    static final BillingResult USER_CANCELED = BillingResult.create(BillingClient.BillingResponseCode.USER_CANCELED, "Cancelled");
    static final BillingResult SERVICE_DISCONNECTED = BillingResult.create(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is closed");
    /**
     * A DEVELOPER_ERROR rather than a recoverable code, so isRecoverable reports false and callers
     * don't retry the connect.
     */
    static final BillingResult ALREADY_CONNECTING = BillingResult.create(DEVELOPER_ERROR, "Client is already in the process of connecting to the billing service");
    static final BillingResult EMPTY_SKU_LIST = BillingResult.create(DEVELOPER_ERROR, "The list of products can't be empty");
    static final BillingResult MULTI_ITEM_PURCHASES_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Only one product can be bought at a time");
    static final BillingResult NOT_SUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Not supported");
    static final BillingResult SUBSCRIPTIONS_UPDATE_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Subscription updates are not supported");
    static final BillingResult INAPP_MESSAGES_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "In-app messages are not supported");
    static final BillingResult BILLING_CONFIG_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Billing config is not supported");
    static final BillingResult ALTERNATE_BILLING_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Alternative billing is not supported");
    static final BillingResult PRICE_CHANGE_CONFIRMATION_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Price change confirmation is not supported");
    static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = BillingResult.create(FEATURE_NOT_SUPPORTED, "Subscriptions are not supported");
    /**
     * Unlike the *_UNSUPPORTED constants this one uses DEVELOPER_ERROR; like them, isRecoverable
     * reports false for it.
     */
    static final BillingResult UNKNOWN_FEATURE = BillingResult.create(DEVELOPER_ERROR, "Unknown feature");

    private BillingResultHelper() {
    }
}
