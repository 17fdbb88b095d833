/*
 * Answers the state questions by testing which concrete class the state object is. Connecting is
 * the exception: it asks the subclass for a Connecting view.
 */
package com.privonor.android.mobile;

import java.util.Optional;

/**
 * The states of {@link BillingConnectionStatePrivonor}.
 */
abstract class IBillingConnectionStatePrivonor implements IBillingConnectionState {
    public abstract Optional<BillingConnectionStatePrivonor.Connecting> asConnecting();

    @Override
    public boolean isDisconnected() {
        return this instanceof BillingConnectionStatePrivonor.Disconnected;
    }

    @Override
    public boolean isConnecting() {
        // Decided by asConnecting rather than by type, so each subclass chooses whether it counts
        // as connecting.
        return asConnecting().isPresent();
    }

    @Override
    public boolean isConnected() {
        return this instanceof BillingConnectionStatePrivonor.IConnected;
    }

    @Override
    public boolean isClosed() {
        return this instanceof BillingConnectionStatePrivonor.Closed;
    }

    public boolean isAuthenticated() {
        return this instanceof BillingConnectionStatePrivonor.IAuthenticated;
    }

    /**
     * Runs the action at once on the calling thread unless this state is Closed; otherwise it does
     * nothing.
     */
    public void ifNotClosed(Runnable runnable) {
        if (!isClosed()) {
            runnable.run();
        }
    }
}
