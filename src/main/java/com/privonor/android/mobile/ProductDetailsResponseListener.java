/*
 * Receives the result of a product details query together with the products returned.
 */
package com.privonor.android.mobile;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
