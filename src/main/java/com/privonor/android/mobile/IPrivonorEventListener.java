package com.privonor.android.mobile;

/**
 * Receives each new event of the event feed; returning true consumes the event on the server.
 */
public interface IPrivonorEventListener {
    boolean onEvent(PrivonorEvent event);
}
