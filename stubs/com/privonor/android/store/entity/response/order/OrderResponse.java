package com.privonor.android.store.entity.response.order;

/**
 * Stand-in for the vendor's store SDK: an order and its payment status.
 */
public final class OrderResponse {
    public enum Status {NEW, PAID, DONE, CANCELED}

    private final Status status;

    public OrderResponse(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
