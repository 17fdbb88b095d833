package com.privonor.android.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background threads of one billing client. Its threads don't keep the process alive.
 */
final class ThreadPool {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final ExecutorService executorService = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "privonor-billing-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    ExecutorService getExecutorService() {
        return executorService;
    }
}
