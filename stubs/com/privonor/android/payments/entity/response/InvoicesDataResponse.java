package com.privonor.android.payments.entity.response;

/**
 * Stand-in for the vendor's payments SDK: invoice statuses. The payment-status server sends a
 * status as its 1-based position here: 1 CREATED, 2 PROCESSING, 3 DONE, 4 CANCELED, 5 ERROR.
 */
public final class InvoicesDataResponse {
    public enum Status {
        CREATED, PROCESSING, DONE, CANCELED, ERROR;

        /**
         * Whether the payment has ended, paid or failed; a cancellation is told apart by its own
         * status.
         */
        public boolean isFinishedStatus() {
            return this == DONE || this == ERROR;
        }
    }

    private InvoicesDataResponse() {
    }
}
