package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A full pool: the task runs on a new thread of its own rather than being dropped.
 */
public class WorkRejectHandler implements RejectedExecutionHandler {
    private final String pool;

    public WorkRejectHandler() {
        this("work");
    }

    protected WorkRejectHandler(String pool) {
        this.pool = pool;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, pool + " pool full, running the task on its own thread");
        Thread thread = new Thread(new SafeRunnable(r), "maticoo-" + pool + "-overflow");
        thread.setDaemon(true);
        thread.start();
    }
}
