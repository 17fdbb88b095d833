/*
 * Declares a one-method callback that takes a String, named for ANR detection.
 */
package com.fenritro.anrwatchdog;

public interface AnrCallback {
    void onAnrDetected(String threadDump);
}
