package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/**
 * The result of a billing call: a response code ({@link BillingClient.BillingResponseCode}) and a
 * debug message, which is never null.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;
    private final Throwable throwable;

    public static BillingResult create(int responseCode, String debugMessage) {
        return create(responseCode, debugMessage, null);
    }

    public static BillingResult create(int responseCode, String debugMessage, Throwable throwable) {
        return new BillingResult(responseCode, debugMessage != null ? debugMessage : "", throwable);
    }

    /**
     * A call made in a connection state it can't run in (SERVICE_DISCONNECTED).
     */
    static BillingResult forWrongState(String occasion, String expectedStateName, IBillingConnectionState currentState) {
        return create(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                MiscUtils.buildWrongConnectionStateErrorMessage("[" + occasion + "]", expectedStateName, currentState));
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getDebugMessage() {
        return debugMessage;
    }

    /**
     * Whether trying again may succeed: a general error, an unavailable or disconnected service
     * or a network error. A cancellation or a rejected request is final.
     */
    public boolean isRecoverable() {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return true;
            default:
                return false;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingResult(code=" + responseCode + " message=" + debugMessage
                + (throwable != null ? " cause=" + throwable : "") + ")";
    }

    private BillingResult(int responseCode, String debugMessage, Throwable throwable) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.throwable = throwable;
    }
}
