package com.dalmeria.sdk.thread;

import com.dalmeria.sdk.config.ConfigManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's thread pools: one for network and parsing, one for media downloads that VastLoadTask
 * sizes from the settings in configManager.
 */
public final class ThreadPool {
    private static final ExecutorService EXECUTOR = new NamedThreadPoolExecutor(0, 16, 30L, TimeUnit.SECONDS, "dal");
    public static ExecutorService downloadExecutor;
    public static ConfigManager configManager;

    private ThreadPool() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
