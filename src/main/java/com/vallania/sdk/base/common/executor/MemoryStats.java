package com.vallania.sdk.base.common.executor;

public final class MemoryStats {
    /** The device's RAM in MB; 0 or less while unknown. */
    public static volatile long totalMemory;

    private MemoryStats() {
    }
}
