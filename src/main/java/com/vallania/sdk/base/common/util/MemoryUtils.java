/*
 * Reads the device's total RAM from ActivityManager and converts it to whole megabytes.
 */
package com.vallania.sdk.base.common.util;

import android.app.ActivityManager;
import android.content.Context;

public final class MemoryUtils {

    private MemoryUtils() {
    }

    /**
     * The device's total RAM in MB, or 0 when it can't be read.
     */
    public static long getTotalMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // totalMem is in bytes, and dividing by 1024*1024 truncates to whole MB; for example,
            // 4294967296 bytes gives 4096.
            return info.totalMem / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }
}
