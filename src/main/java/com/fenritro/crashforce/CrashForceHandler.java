/*
 * Deliberately ends or stalls the app's own process in three ways: an uncaught exception on the UI
 * thread, a delayed kill of its own pid, and a sleep on the UI thread. The crash and hang paths
 * need the Unity player's current activity, and they log and return when it is null. Only the hang
 * path blocks its caller, until the UI-thread sleep ends.
 */
package com.fenritro.crashforce;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CrashForceHandler {
    private static final String TAG = "CrashForceHandler";

    private CrashForceHandler() {
        // Static helper
    }

    public static void forceCrash() {
        Log.e(TAG, "Forcing crash on main looper");

        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.e(TAG, "forceCrash failed: activity is null");
            return;
        }

        // If the caller is already on the UI thread, runOnUiThread runs this at once, so the
        // exception propagates out of this call.
        activity.runOnUiThread(() -> {
            throw new RuntimeException("Forced crash by Fenritro.CrashHandler");
        });
    }

    public static void forceSignaledKill(int delayMs) {
        // Negative delays clamp to zero, e.g. -50 kills at once.
        final int safeDelayMs = Math.max(delayMs, 0);
        Log.e(TAG, "Killing own process with SIGKILL in " + safeDelayMs + " ms");

        Thread killerThread = new Thread(() -> {
            try {
                Thread.sleep(safeDelayMs);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short, restores the flag, and the kill still
                // proceeds.
                Thread.currentThread().interrupt();
            }
            Log.e(TAG, "Killing own process with SIGKILL");
            // killProcess on its own pid sends SIGKILL, so no finally blocks or shutdown hooks
            // run.
            android.os.Process.killProcess(android.os.Process.myPid());
        }, "CrashForceSignaledKill");
        killerThread.setDaemon(true);
        killerThread.start();
    }

    public static void forceAnr(int anrMs) {
        // Values below one clamp to 1 ms, e.g. 0 or -5 both block for 1 ms.
        final int safeAnrMs = Math.max(anrMs, 1);
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.e(TAG, "forceAnr failed: activity is null");
            return;
        }

        Log.e(TAG, "Blocking Android UI thread for " + safeAnrMs + " ms");
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> {
            try {
                Thread.sleep(safeAnrMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Counted down in finally so the waiter is released even if the sleep is
                // interrupted.
                latch.countDown();
            }
        });

        // Allows 10 s beyond the block for UI queue delay, e.g. 5000 ms waits up to 15000 ms. On
        // the UI thread the sleep ran inline, so the latch is already zero.
        long timeoutMs = safeAnrMs + 10_000L;
        try {
            if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "forceAnr timed out while waiting for UI thread");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "forceAnr interrupted", e);
        }
    }
}
