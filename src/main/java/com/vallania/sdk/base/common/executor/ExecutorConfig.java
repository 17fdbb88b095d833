/*
 * Holds the six sizes used to build the executor pools and derives them from ThreadPoolSettings.
 * With dynamicEnabled off, the settings are copied as they are. With it on, the core-request and
 * IO values are treated as factors scaled by CPU count and total memory, and the other four are
 * copied.
 */
package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.setting.model.config.ThreadPoolSettings;
import com.vallania.sdk.base.common.util.MemoryUtils;

public final class ExecutorConfig {
    public final int coreReqPoolSize;
    public final int workPoolSize;
    public final int ioPoolSize;
    public final int componentPoolSize;
    public final int workQueueCapacity;
    public final int ioQueueCapacity;

    public ExecutorConfig(
            int coreReqPoolSize, int workPoolSize, int ioPoolSize, int componentPoolSize, int workQueueCapacity, int ioQueueCapacity
    ) {
        this.coreReqPoolSize = coreReqPoolSize;
        this.workPoolSize = workPoolSize;
        this.ioPoolSize = ioPoolSize;
        this.componentPoolSize = componentPoolSize;
        this.workQueueCapacity = workQueueCapacity;
        this.ioQueueCapacity = ioQueueCapacity;
    }

    public static ExecutorConfig fromSetting(ThreadPoolSettings config) {
        if (config.dynamicEnabled) {
            // A value of 0 or less means memory has not been read yet; it is read here and cached
            // in MemoryStats for later calls.
            if (MemoryStats.totalMemory <= 0) {
                MemoryStats.totalMemory = MemoryUtils.getTotalMemory(AppContextProvider.getInstance().getContext());
            }
            int coreReqPoolSize = config.coreReqFactor;
            int workPoolSize = config.workPoolSize;
            int ioPoolSize = config.ioFactor;
            int componentPoolSize = config.componentPoolSize;
            int workQueueCapacity = config.workQueueCapacity;
            int ioQueueCapacity = config.ioQueueCapacity;

            // At least 4 cores are counted, even on devices that report fewer.
            int cpuCores = Math.max(4, Runtime.getRuntime().availableProcessors());
            int ramExtra = 0;
            // If memory still reads 0 or less, ramExtra stays 0 and only cores count. Example: 8
            // cores and a totalMemory of 4000 give ramExtra 4 and poolCoreSize 12, so a
            // coreReqFactor of 2 yields 24 threads and an ioFactor of 1 yields 12.
            if (MemoryStats.totalMemory > 0) {
                if (MemoryStats.totalMemory <= 1800) ramExtra = 0;
                else if (MemoryStats.totalMemory <= 3072) ramExtra = 2;
                else if (MemoryStats.totalMemory <= 4096) ramExtra = 4;
                else if (MemoryStats.totalMemory <= 6144) ramExtra = 6;
                else if (MemoryStats.totalMemory <= 8192) ramExtra = 8;
                else if (MemoryStats.totalMemory <= 12288) ramExtra = 10;
                else ramExtra = 12;
            }
            int poolCoreSize = cpuCores + ramExtra;
            coreReqPoolSize = coreReqPoolSize * poolCoreSize;
            ioPoolSize = ioPoolSize * poolCoreSize;
            return new ExecutorConfig(
                    coreReqPoolSize, workPoolSize, ioPoolSize, componentPoolSize, workQueueCapacity, ioQueueCapacity
            );
        }
        // Static path: the plain pool sizes from the settings are used, and the factor fields are
        // ignored.
        return new ExecutorConfig(
                config.coreReqPoolSize, config.workPoolSize, config.ioPoolSize, config.componentPoolSize, config.workQueueCapacity, config.ioQueueCapacity
        );
    }
}
