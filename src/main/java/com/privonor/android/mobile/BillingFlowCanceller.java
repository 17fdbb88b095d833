package com.privonor.android.mobile;

/**
 * Lets the app cancel a billing flow it has launched; the flow's pending server checks stop.
 */
public final class BillingFlowCanceller {
    private boolean cancelled = false;
    private Runnable callback = null;

    public void cancel() {
        final Runnable toRun;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            toRun = callback;
        }
        if (toRun != null) {
            toRun.run();
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs at once when the flow was already cancelled.
     */
    void setCallback(Runnable callback) {
        final boolean runNow;
        synchronized (this) {
            this.callback = callback;
            runNow = cancelled;
        }
        if (runNow && callback != null) {
            callback.run();
        }
    }
}
