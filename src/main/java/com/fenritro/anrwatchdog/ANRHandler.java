/*
 * Installs an ANR watchdog and decides what to do when it fires: record the event, notify an
 * optional callback, and optionally kill the process and relaunch it through ProcessPhoenix. On
 * detection, saveException snapshots foreground state, asks scheduleRestartIfAllowed whether a
 * relaunch passes the minimum session age, hourly cap and one-minute cooldown, writes the JSON
 * record through a single-thread executor and waits for it, then kills the process if needed.
 * Relaunch history lives in shared preferences, tagged with the device boot count because
 * elapsed-realtime timestamps restart at each boot.
 */
package com.fenritro.anrwatchdog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.fenritro.crashhandler.AppForegroundTracker;
import com.fenritro.crashhandler.CrashInfoFileWriter;
import com.fenritro.crashhandler.ExpectedSelfKillMarker;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ANRHandler {

    /** Default minimum session age before a detected ANR may trigger ProcessPhoenix. */
    public static final int DEFAULT_RELAUNCH_MIN_SESSION_MS = 60000;
    /** Default maximum number of ProcessPhoenix relaunches triggered by detected ANRs in one hour. */
    public static final int DEFAULT_RELAUNCH_MAX_PER_HOUR = 3;
    /**
     * Skip reasons written into ANR records; isLimitSkipReason treats exactly these three as limit
     * blocks, the only cases where the process is left alive after a requested relaunch.
     */
    public static final String SKIP_REASON_SESSION_TOO_SHORT = "session_too_short";
    public static final String SKIP_REASON_HOURLY_LIMIT = "hourly_limit";
    public static final String SKIP_REASON_COOLDOWN = "cooldown";

    private static final String PREFS_NAME = "anr_watchdog";
    private static final String PREF_LAST_RESTART_ELAPSED_MS = "anr_last_restart_elapsed_ms";
    private static final String PREF_LAST_RESTART_BOOT_COUNT = "anr_last_restart_boot_count";
    // Legacy key, removed whenever a relaunch is recorded.
    private static final String PREF_LAST_RESTART_MS = "anr_last_restart_ms";
    // Relaunch history as "bootCount;t1,t2,...", persisted before ProcessPhoenix starts.
    private static final String PREF_RESTART_HISTORY = "anr_restart_history";
    /**
     * Cooldown and window are compared against elapsed-realtime values from the same boot.
     */
    private static final long RESTART_COOLDOWN_MS = 60_000;
    private static final long RESTART_LIMIT_WINDOW_MS = 60 * 60_000;
    private static final long FALLBACK_KILL_DELAY_MS = 1_000;
    /**
     * Returned when the boot count cannot be read; when either side of a comparison is -1, the
     * boot-count check is bypassed and timestamps are compared directly.
     */
    private static final int UNKNOWN_BOOT_COUNT = -1;
    private static final String TAG = "ANRWatchDog";
    // Single-threaded io executor
    private static final ExecutorService fileExecutor =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "ANR-file-io"));
    /**
     * Both are written in the synchronized install; sessionStartElapsed is the baseline for the
     * minimum session age check.
     */
    private static boolean installed = false;
    private static long sessionStartElapsed = 0;

    /**
     * The shorter overloads default to no callback, no relaunch and the default relaunch limits.
     */
    public static void install(String anrWatchDogFolder, String anrFile, int timeout) {
        install(anrWatchDogFolder, anrFile, timeout, null, false);
    }

    public static void install(String anrWatchDogFolder, String anrFile, int timeout, AnrCallback onAnrDetected) {
        install(anrWatchDogFolder, anrFile, timeout, onAnrDetected, false);
    }

    public static void install(String anrWatchDogFolder, String anrFile, int timeout, AnrCallback onAnrDetected, boolean restartOnDetect) {
        install(anrWatchDogFolder, anrFile, timeout, onAnrDetected, restartOnDetect, DEFAULT_RELAUNCH_MIN_SESSION_MS, DEFAULT_RELAUNCH_MAX_PER_HOUR);
    }

    /**
     * The class lock plus the installed flag make a second call a no-op; the flag is set before
     * setup and cleared again if setup throws, so a failed install can be retried.
     */
    public static synchronized void install(String anrWatchDogFolder, String anrFile, int timeout, AnrCallback onAnrDetected,
                                            boolean restartOnDetect, int relaunchMinSessionMs, int relaunchMaxPerHour) {
        if (installed) {
            Log.w(TAG, "ANRHandler was already installed, doing nothing");
            return;
        }
        installed = true;
        sessionStartElapsed = SystemClock.elapsedRealtime();
        // Negative limits are clamped to 0, and 0 disables that limit.
        RelaunchLimits relaunchLimits = new RelaunchLimits(relaunchMinSessionMs, relaunchMaxPerHour);

        try {
            // The ANR listener handles each detection; the recovery listener trims saved records
            // once the watchdog reports recovery.
            ANRWatchDog anrWatchDog = new ANRWatchDog(timeout)
                    .setIgnoreDebugger(true)
                    .setReportAllThreads()
                    .setLogThreadsWithoutStackTrace(false)
                    .setANRListener(error -> saveException(error, anrWatchDogFolder, anrFile, onAnrDetected, restartOnDetect, relaunchLimits))
                    .setRecoveryListener(() -> clearSavedAnr(anrWatchDogFolder, anrFile));
            // Foreground tracking is installed before the watchdog starts, since every detection
            // reads it.
            AppForegroundTracker.install(resolveContext());
            anrWatchDog.start();
            Log.i(TAG, "ANRHandler installed: timeout_ms=" + timeout
                    + ", relaunch_on_detect=" + restartOnDetect
                    + ", relaunch_min_session_ms=" + relaunchLimits.minSessionMs
                    + ", relaunch_max_per_hour=" + relaunchLimits.maxPerHour);
        } catch (Throwable throwable) {
            installed = false;
            Log.e(TAG, "Failed to install ANRHandler", throwable);
        }
    }

    private static void clearSavedAnr(String anrWatchDogFolder, String anrFile) {
        // Runs on fileExecutor, so it cannot interleave with the appendRecord submitted by
        // saveRecord.
        fileExecutor.execute(() -> {
            try {
                // The predicate matches only the limit skip reasons; a negative count returns
                // without logging.
                int kept = CrashInfoFileWriter.keepRecoveredRecords(
                        anrWatchDogFolder, anrFile, ANRHandler::isLimitSkipReason);
                if (kept < 0) {
                    return;
                }
                if (kept == 0) {
                    Log.i(TAG, "ANR recovered without crash; cleared saved ANR record: " + anrFile);
                } else {
                    Log.i(TAG, "ANR recovered without crash; kept " + kept + " record(s) with a blocked relaunch, marked recovered: " + anrFile);
                }
            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to clear saved ANR record", throwable);
            }
        });
    }

    private static boolean isLimitSkipReason(String reason) {
        return SKIP_REASON_SESSION_TOO_SHORT.equals(reason)
                || SKIP_REASON_HOURLY_LIMIT.equals(reason)
                || SKIP_REASON_COOLDOWN.equals(reason);
    }

    /**
     * Outcomes: relaunch off, nothing is killed; backgrounded, skip reason background and the
     * process keeps running; a limit hit keeps it running; performed, ProcessPhoenix then a
     * fallback kill; no_context or start_failed, a kill without relaunch. For example, a
     * foreground ANR 30 s into a session with the 60 s default records session_too_short and
     * leaves the process alive.
     */
    private static void saveException(ANRError error, String anrWatchDogFolder, String anrFile, AnrCallback onAnrDetected,
                                      boolean restartOnDetect, RelaunchLimits relaunchLimits) {
        // Snapshot the foreground state BEFORE kicking off the restart so the JSON
        // record reflects the state at the moment the ANR was detected.
        boolean backgrounded = AppForegroundTracker.isInBackground();
        // A relaunch is only attempted for foreground ANRs.
        RestartScheduleResult restartResult = restartOnDetect
                ? scheduleRestartIfAllowed(backgrounded, relaunchLimits)
                : RestartScheduleResult.notRequested();

        // Kill the foreground process when a relaunch was requested, unless a relaunch
        // limit kept it from being scheduled.
        boolean shouldKillNow = restartOnDetect && !backgrounded && !restartResult.keepProcessAlive;

        saveRecord(error, anrWatchDogFolder, anrFile, onAnrDetected, restartOnDetect, backgrounded, restartResult);

        if (shouldKillNow) {
            killForRelaunch(restartResult);
        }
    }

    /**
     * If building the record throws, nothing is written and the callback is not called; if only
     * the write fails, the callback still receives the JSON text.
     */
    private static void saveRecord(ANRError anrError, String anrWatchDogFolder, String anrFile,
                                   AnrCallback onAnrDetected, boolean restartOnDetect, boolean backgrounded,
                                   RestartScheduleResult restartResult) {
        // Build the record on the watchdog thread.
        JSONObject record;
        try {
            record = CrashInfoFileWriter.buildFromAnrError(anrError, backgrounded);
            CrashInfoFileWriter.putRelaunchInfo(record, restartOnDetect, restartResult.performed, restartResult.skippedReason);
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to build ANR record", throwable);
            return;
        }

        // `.get()` blocks the watchdog thread until the write lands, so the record is on
        // disk before the process may be killed.
        try {
            fileExecutor.submit(() -> CrashInfoFileWriter.appendRecord(anrWatchDogFolder, anrFile, record)).get();
            Log.i(TAG, "ANR Detected & saved to file: " + anrFile, anrError);
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to save ANR error to file", throwable);
        }

        if (onAnrDetected != null) {
            try {
                onAnrDetected.onAnrDetected(record.toString());
            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to notify ANR callback", throwable);
            }
        }
    }

    private static void killForRelaunch(RestartScheduleResult restartResult) {
        // Without a recorded relaunch, meaning no_context or start_failed, the process is killed
        // at once with exit code 10.
        if (!restartResult.performed) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
            return;
        }
        try {
            // Started only after the record is written, because the rebirth may kill this process.
            ProcessPhoenix.triggerRebirth(resolveContext().getApplicationContext());
            Log.i(TAG, "Triggered ProcessPhoenix for process restart");
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to trigger ProcessPhoenix", throwable);
        }
        try {
            // Gives ProcessPhoenix one second to take over before the fallback kill ends this
            // process regardless.
            Thread.sleep(FALLBACK_KILL_DELAY_MS);
        } catch (InterruptedException ignored) {
            // The fallback kill below is still better than leaving the old ANR process alive.
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Checks run in a fixed order and the first failing one names the skip reason: background,
     * missing context, session age, hourly cap, then cooldown. Only when all pass is the relaunch
     * written to preferences.
     */
    private static RestartScheduleResult scheduleRestartIfAllowed(boolean backgrounded, RelaunchLimits relaunchLimits) {
        if (backgrounded) {
            return RestartScheduleResult.skipped("background");
        }
        Context context = resolveContext();
        if (context == null) {
            Log.e(TAG, "Cannot schedule restart: no Context");
            return RestartScheduleResult.skipped("no_context");
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long nowElapsed = SystemClock.elapsedRealtime();
        int bootCount = getBootCount(appContext);
        // Example: a session started at elapsed 1000000 with now at 1030000 gives 30000, below the
        // 60000 default.
        long sessionAgeMs = nowElapsed - sessionStartElapsed;
        if (relaunchLimits.minSessionMs > 0 && sessionAgeMs < relaunchLimits.minSessionMs) {
            Log.w(TAG, "Skipping ANR restart: session_age_ms=" + sessionAgeMs
                    + " < relaunch_min_session_ms=" + relaunchLimits.minSessionMs);
            return RestartScheduleResult.limited(SKIP_REASON_SESSION_TOO_SHORT);
        }
        // Holds only this boot's restarts from the last hour; it is counted against the cap and
        // then reused, with now appended, as the new stored history.
        List<Long> relaunchHistory = readRecentRestarts(prefs, nowElapsed, bootCount);
        if (relaunchLimits.maxPerHour > 0 && relaunchHistory.size() >= relaunchLimits.maxPerHour) {
            Log.w(TAG, "Skipping ANR restart: " + relaunchHistory.size()
                    + " restarts in the last hour, relaunch_max_per_hour=" + relaunchLimits.maxPerHour);
            return RestartScheduleResult.limited(SKIP_REASON_HOURLY_LIMIT);
        }
        if (isInRestartCooldown(prefs, nowElapsed, bootCount)) {
            Log.w(TAG, "Skipping ANR restart due to cooldown");
            return RestartScheduleResult.limited(SKIP_REASON_COOLDOWN);
        }
        // Called before the history commit, so it precedes both the stored relaunch and the kill
        // in saveException.
        ExpectedSelfKillMarker.mark(context, "anr_relaunch");
        try {

            // Appending to the filtered list also prunes expired and other-boot entries from the
            // stored string.
            relaunchHistory.add(nowElapsed);
            prefs.edit()
                    .putLong(PREF_LAST_RESTART_ELAPSED_MS, nowElapsed)
                    .putInt(PREF_LAST_RESTART_BOOT_COUNT, bootCount)
                    .putString(PREF_RESTART_HISTORY, formatRestartHistory(bootCount, relaunchHistory))
                    .remove(PREF_LAST_RESTART_MS)
                    .commit();
            return RestartScheduleResult.performed();
        } catch (Throwable throwable) {
            // start_failed is not a limit reason, so saveException still kills the process, but
            // without ProcessPhoenix.
            Log.e(TAG, "Failed to record the relaunch", throwable);
            return RestartScheduleResult.skipped("start_failed");
        }
    }

    /**
     * Returns false with no stored restart, or when both boot counts are known and differ, since
     * elapsed times from another boot are not comparable. Example: last restart 3700000 and now
     * 3730000 gives 30000 < 60000, so cooldown applies; a stored value above now is ignored.
     */
    private static boolean isInRestartCooldown(SharedPreferences prefs, long nowElapsed, int bootCount) {
        if (!prefs.contains(PREF_LAST_RESTART_ELAPSED_MS)) return false;
        int lastBootCount = prefs.getInt(PREF_LAST_RESTART_BOOT_COUNT, UNKNOWN_BOOT_COUNT);
        if (bootCount != UNKNOWN_BOOT_COUNT && lastBootCount != UNKNOWN_BOOT_COUNT && bootCount != lastBootCount) {
            return false;
        }
        long lastRestartElapsed = prefs.getLong(PREF_LAST_RESTART_ELAPSED_MS, 0);
        return lastRestartElapsed <= nowElapsed && nowElapsed - lastRestartElapsed < RESTART_COOLDOWN_MS;
    }

    /**
     * Parses "bootCount;t1,t2,...". With boot 7 and now 3800000, "7;1000,3700000" keeps only
     * 3700000, because 1000 is 3799000 ms old and past the one-hour window. A string from another
     * known boot, one without ';', or a malformed number yields an empty list; empty entries are
     * skipped and future timestamps dropped.
     */
    private static List<Long> readRecentRestarts(SharedPreferences prefs, long nowElapsed, int bootCount) {
        List<Long> restarts = new ArrayList<>();
        String history;
        try {
            history = prefs.getString(PREF_RESTART_HISTORY, null);
        } catch (Throwable throwable) {
            // Treat an unreadable value as empty history rather than break relaunch.
            Log.w(TAG, "Failed to read restart history", throwable);
            return restarts;
        }
        if (history == null || history.isEmpty()) {
            return restarts;
        }
        try {
            int separator = history.indexOf(';');
            if (separator < 0) {
                return restarts;
            }
            int historyBootCount = Integer.parseInt(history.substring(0, separator));
            if (bootCount != UNKNOWN_BOOT_COUNT && historyBootCount != UNKNOWN_BOOT_COUNT && bootCount != historyBootCount) {
                return restarts;
            }
            for (String value : history.substring(separator + 1).split(",")) {
                if (value.isEmpty()) {
                    continue;
                }
                long timestamp = Long.parseLong(value);
                if (timestamp <= nowElapsed && nowElapsed - timestamp < RESTART_LIMIT_WINDOW_MS) {
                    restarts.add(timestamp);
                }
            }
        } catch (NumberFormatException ignored) {
            Log.w(TAG, "Malformed restart history, resetting: " + history);
            restarts.clear();
        }
        return restarts;
    }

    /**
     * Inverse of readRecentRestarts: boot 7 with [3700000, 3800000] gives "7;3700000,3800000", and
     * an empty list gives "7;".
     */
    private static String formatRestartHistory(int bootCount, List<Long> restarts) {
        StringBuilder history = new StringBuilder();
        history.append(bootCount).append(';');
        for (int i = 0; i < restarts.size(); i++) {
            if (i > 0) {
                history.append(',');
            }
            history.append(restarts.get(i));
        }
        return history.toString();
    }

    /**
     * Reads the system boot counter; a missing value or any failure yields -1, which disables the
     * boot-count comparisons.
     */
    private static int getBootCount(Context context) {
        try {
            return android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.BOOT_COUNT, UNKNOWN_BOOT_COUNT);
        } catch (Throwable throwable) {
            Log.w(TAG, "Failed to read boot count", throwable);
            return UNKNOWN_BOOT_COUNT;
        }
    }

    /**
     * Only Unity's current activity is used; the result is null when it is unset or reading it
     * throws, which scheduleRestartIfAllowed turns into no_context.
     */
    private static Context resolveContext() {
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) return activity;
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to get UnityPlayer.currentActivity", throwable);
        }
        return null;
    }

    /**
     * performed means the relaunch was recorded and ProcessPhoenix should run; skippedReason goes
     * into the record; keepProcessAlive is true only for limited results, which stop saveException
     * from killing.
     */
    private static final class RestartScheduleResult {
        private final boolean performed;
        private final String skippedReason;
        private final boolean keepProcessAlive;

        private RestartScheduleResult(boolean performed, String skippedReason, boolean keepProcessAlive) {
            this.performed = performed;
            this.skippedReason = skippedReason;
            this.keepProcessAlive = keepProcessAlive;
        }

        static RestartScheduleResult notRequested() {
            return new RestartScheduleResult(false, null, false);
        }

        static RestartScheduleResult performed() {
            return new RestartScheduleResult(true, null, false);
        }

        static RestartScheduleResult skipped(String reason) {
            return new RestartScheduleResult(false, reason, false);
        }

        static RestartScheduleResult limited(String reason) {
            return new RestartScheduleResult(false, reason, true);
        }
    }

    /**
     * 0 turns off the matching check in scheduleRestartIfAllowed, while the cooldown applies
     * regardless of these values.
     */
    private static final class RelaunchLimits {
        private final int minSessionMs;
        private final int maxPerHour;

        RelaunchLimits(int minSessionMs, int maxPerHour) {
            this.minSessionMs = Math.max(0, minSessionMs);
            this.maxPerHour = Math.max(0, maxPerHour);
        }
    }
}
