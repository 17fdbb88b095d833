/*
 * Four yes/no questions about a billing connection: disconnected, connecting, connected or closed.
 */
package com.privonor.android.mobile;

interface IBillingConnectionState {
    boolean isDisconnected();

    boolean isConnecting();

    boolean isConnected();

    boolean isClosed();
}
