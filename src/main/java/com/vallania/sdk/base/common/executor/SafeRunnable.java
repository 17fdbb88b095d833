package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Runs a task and logs what it throws, so a failing task never kills its pool thread.
 */
public final class SafeRunnable implements Runnable {
    private final Runnable task;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "task failed", t);
        }
    }
}
