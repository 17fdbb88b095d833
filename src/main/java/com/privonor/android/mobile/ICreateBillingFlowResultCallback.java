/*
 * Called with an order and its invoice id; answers with either a BillingResult or a list of
 * purchases.
 */
package com.privonor.android.mobile;

import java.util.List;

interface ICreateBillingFlowResultCallback {
    Either<BillingResult, List<Purchase>> onCreateBillingFlowResult(OrderInfo orderInfo, Long invoiceId);
}
