package com.privonor.android.store.entity.response.payment;

/**
 * Stand-in for the vendor's store SDK: a new order and the token its payment UI opens with.
 */
public final class CreateOrderResponse {
    private final int orderId;
    private final String token;

    public CreateOrderResponse(int orderId, String token) {
        this.orderId = orderId;
        this.token = token;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }
}
