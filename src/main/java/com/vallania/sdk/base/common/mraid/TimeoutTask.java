/*
 * When run, fails the controller's creative with error 40001 unless it already notified ready; the
 * compareAndSet on errorReported lets it report only if no other error report claimed the flag
 * first.
 */
package com.vallania.sdk.base.common.mraid;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * Fails a creative that has not loaded in time.
 */
public final class TimeoutTask implements Runnable {
    public final MraidController controller;

    public TimeoutTask(MraidController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (!controller.readyNotified && controller.errorReported.compareAndSet(false, true)) {
            controller.showError(new ComponentError(40001, "creative load timeout"));
        }
    }
}
