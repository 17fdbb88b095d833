/*
 * Reports each past death of the app's process once, using the exit history Android keeps from API
 * 30 on. install reads the system's exit history and compares each entry's pid:timestamp key with
 * a key set kept in the activity's private preferences. New crashes, native crashes, ANRs and
 * SIGNALED exits then go through filtering and per-pid collapsing, and CrashInfoFileWriter appends
 * one JSON record for each. The key set is rewritten at the end of every run, leaving out exits
 * whose write failed so they return on the next launch. markExpectedQuit must be called before the
 * app ends itself, so that the next install can drop the matching SIGNALED exit.
 */
package com.fenritro.processexithandler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.fenritro.crashhandler.AppForegroundTracker;
import com.fenritro.crashhandler.CrashInfoFileWriter;
import com.fenritro.crashhandler.ExpectedSelfKillMarker;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProcessExitInfoHandler {

    private static final String TAG = "ProcessExitInfoHandler";

    private static final String PROCESSED_EXIT_KEYS_KEY = "PROCESSED_EXIT_KEYS";

    /**
     * Older single-timestamp watermark; loadProcessedKeys reads it only for migration, and every
     * persist deletes it.
     */
    private static final String PREV_DETECT_TIME_KEY = "PREV_DETECT_TIME_KEY";

    /**
     * Cap applies only to carried-over keys: when the system history alone is larger, every
     * history key is still kept.
     */
    private static final int MAX_PROCESSED_EXIT_KEYS = 256;

    // Exits of the same pid within this many milliseconds are collapsed into one.
    private static final long SAME_PROCESS_EXIT_WINDOW_MS = 10_000;

    public static void install(String savePath, String fileNamePattern) {
        // ApplicationExitInfo and getHistoricalProcessExitReasons exist only from API 30, so older
        // devices report nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            final Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                Log.e(TAG, "Cannot install: UnityPlayer.currentActivity is null");
                return;
            }
            final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                Log.e(TAG, "Cannot install: ActivityManager is null");
                return;
            }

            // The self-kill mark is read before any early return below, and in this run it is
            // checked only against SIGNALED exits.
            ExpectedSelfKillMarker.Mark expectedSelfKill = ExpectedSelfKillMarker.consume(activity);
            AppForegroundTracker.install(activity);

            final SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
            // A null package, pid 0 and limit 0 ask for every recorded exit of this app's own
            // package.
            List<ApplicationExitInfo> exitReasons = activityManager.getHistoricalProcessExitReasons(null, 0, 0);

            Set<String> alreadyProcessed = loadProcessedKeys(sharedPreferences, exitReasons);
            // Null means neither a key set nor a usable watermark is stored, as on first launch;
            // exits from before tracking began are then recorded as seen but never reported.
            if (alreadyProcessed == null) {
                // Nothing stored yet: mark the whole current history as
                // processed without reporting any of it.
                persistProcessedKeys(sharedPreferences, Collections.emptySet(), exitReasons, Collections.emptySet());
                Log.i(TAG, "Seeded " + exitReasons.size() + " historical exits as processed; skipping them");
                return;
            }

            List<ApplicationExitInfo> newExits = new ArrayList<>();
            for (ApplicationExitInfo exitInfo : exitReasons) {
                if (!alreadyProcessed.contains(keyOf(exitInfo))) {
                    newExits.add(exitInfo);
                }
            }

            if (newExits.isEmpty()) {
                // No new exits, but still refresh the persisted set against
                // the current history.
                persistProcessedKeys(sharedPreferences, alreadyProcessed, exitReasons, Collections.emptySet());
                Log.i(TAG, "No new exits (history size " + exitReasons.size() + ")");
                return;
            }

            // Oldest first, which collapseSameProcessExits relies on so that each entry is
            // compared with an earlier one of the same pid.
            Collections.sort(newExits, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));

            List<ApplicationExitInfo> reportable = new ArrayList<>();
            for (ApplicationExitInfo exitInfo : newExits) {
                Log.i(TAG, String.format(
                        "Exit reason: %d (%s), pid: %d, status: %d, importance: %d, description: %s, date: %d",
                        exitInfo.getReason(),
                        CrashInfoFileWriter.reasonCodeToString(exitInfo.getReason()),
                        exitInfo.getPid(),
                        exitInfo.getStatus(),
                        exitInfo.getImportance(),
                        exitInfo.getDescription(),
                        exitInfo.getTimestamp()));

                // Every new exit is logged, but only crash, ANR and unexpected SIGNALED exits go
                // on to be written; the rest still land in the persisted set.
                if (isReportable(exitInfo, expectedSelfKill)) {
                    reportable.add(exitInfo);
                }
            }

            // Keys whose record could not be written are left out of the
            // persisted set so they are retried on the next launch.
            Set<String> failedKeys = new HashSet<>();
            int written = 0;
            // Each exit is written separately, so one failure does not stop the rest; exits folded
            // away by collapsing are marked processed without a record.
            for (ApplicationExitInfo exitInfo : collapseSameProcessExits(reportable)) {
                try {
                    JSONObject object = CrashInfoFileWriter.buildFromExitInfo(exitInfo);
                    Log.e(TAG, object.toString());
                    CrashInfoFileWriter.appendRecord(savePath, fileNamePattern, object);
                    written++;
                } catch (Exception e) {
                    failedKeys.add(keyOf(exitInfo));
                    Log.e(TAG, "SaveToFile: ", e);
                }
            }

            // Only keys in failedKeys stay unprocessed; if an exception escapes before this call,
            // nothing is persisted and the same exits are seen as new on the next install.
            persistProcessedKeys(sharedPreferences, alreadyProcessed, exitReasons, failedKeys);
            Log.i(TAG, "Processed " + newExits.size() + " new exits, reportable "
                    + reportable.size() + ", written " + written + ", failed " + failedKeys.size());
        } catch (Exception e) {
            Log.e(TAG, "Failed to install ProcessExitInfoHandler", e);
        }
    }

    /**
     * Records an expected app_quit so that the SIGNALED exit it leads to can be matched by pid and
     * status and skipped by the next install; call it just before the app ends itself.
     */
    public static void markExpectedQuit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            ExpectedSelfKillMarker.mark(UnityPlayer.currentActivity, "app_quit");
        } catch (Throwable t) {
            Log.e(TAG, "Failed to mark expected quit", t);
        }
    }

    /**
     * Returns a copy of the stored key set, a key set rebuilt from the legacy watermark, or null
     * when neither exists.
     */
    private static Set<String> loadProcessedKeys(SharedPreferences prefs, List<ApplicationExitInfo> currentHistory) {
        Set<String> stored = prefs.getStringSet(PROCESSED_EXIT_KEYS_KEY, null);
        if (stored != null) {
            // Copied into a new HashSet so the set handed on is separate from the one
            // SharedPreferences returned.
            return new HashSet<>(stored);
        }
        // Migration: a stored watermark timestamp is converted into a key set
        // of all history entries at or before it.
        long watermark = prefs.getLong(PREV_DETECT_TIME_KEY, 0);
        // A zero or future watermark is ignored, and the caller then seeds. For example, watermark
        // 5000 with history timestamps 4000, 5000 and 6000 yields keys for the first two, so only
        // the 6000 exit is treated as new.
        if (watermark != 0 && watermark <= System.currentTimeMillis()) {
            Set<String> migrated = new HashSet<>();
            for (ApplicationExitInfo exitInfo : currentHistory) {
                if (exitInfo.getTimestamp() <= watermark) {
                    migrated.add(keyOf(exitInfo));
                }
            }
            Log.i(TAG, "Migrated exit watermark " + watermark + " to " + migrated.size() + " processed keys");
            return migrated;
        }
        return null;
    }

    /**
     * Crash, native crash and ANR are always reported, SIGNALED only when it does not match the
     * expected self-kill mark, and every other reason never.
     */
    private static boolean isReportable(ApplicationExitInfo exitInfo, ExpectedSelfKillMarker.Mark expectedSelfKill) {
        switch (exitInfo.getReason()) {
            case ApplicationExitInfo.REASON_CRASH:
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
            case ApplicationExitInfo.REASON_ANR:
                return true;
            case ApplicationExitInfo.REASON_SIGNALED:
                if (isExpectedSelfKill(exitInfo, expectedSelfKill)) {
                    Log.i(TAG, "Skipping SIGNALED/SIGKILL from expected self-kill (" + expectedSelfKill.reason + ")");
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    // Keeps one record per pid within the window, preferring crash/ANR
    // reasons, and returns them oldest-first.
    private static List<ApplicationExitInfo> collapseSameProcessExits(List<ApplicationExitInfo> sortedReportable) {
        List<ApplicationExitInfo> collapsed = new ArrayList<>();
        Map<Integer, Integer> lastIndexByPid = new HashMap<>();
        for (ApplicationExitInfo exitInfo : sortedReportable) {
            Integer index = lastIndexByPid.get(exitInfo.getPid());
            ApplicationExitInfo previous = index == null ? null : collapsed.get(index);
            // The window is measured from the entry currently kept for the pid, and it moves
            // forward when that entry is replaced. For pid 7: SIGNALED at 1000, then CRASH_NATIVE
            // at 4000 is 3000 ms later and replaces it; a CRASH at 12000 is 8000 ms after 4000 and
            // is folded too.
            if (previous != null && exitInfo.getTimestamp() - previous.getTimestamp() <= SAME_PROCESS_EXIT_WINDOW_MS) {
                // The newer exit wins only with strictly higher priority, so between equal
                // priorities the earlier exit stays.
                ApplicationExitInfo skipped = reasonPriority(exitInfo) > reasonPriority(previous) ? previous : exitInfo;
                if (skipped == previous) {
                    collapsed.set(index, exitInfo);
                }
                Log.i(TAG, "Duplicate exit of pid " + exitInfo.getPid() + " skipped: "
                        + CrashInfoFileWriter.reasonCodeToString(skipped.getReason())
                        + " at " + skipped.getTimestamp());
            } else {
                // lastIndexByPid holds the position in collapsed, so a replacement updates that
                // slot in place; an exit outside the window starts a new entry, and later exits of
                // the pid compare against it.
                lastIndexByPid.put(exitInfo.getPid(), collapsed.size());
                collapsed.add(exitInfo);
            }
        }
        // Re-sorted because a replacement keeps its slot but takes a later timestamp: pid 7 at
        // 1000 replaced by 9000, next to pid 8 at 5000, must come out as pid 8 then pid 7.
        Collections.sort(collapsed, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        return collapsed;
    }

    /**
     * Used only to choose which of two collapsed exits survives.
     */
    private static int reasonPriority(ApplicationExitInfo exitInfo) {
        switch (exitInfo.getReason()) {
            case ApplicationExitInfo.REASON_CRASH:
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
            case ApplicationExitInfo.REASON_ANR:
                return 1;
            default:
                return 0;
        }
    }

    private static boolean isExpectedSelfKill(ApplicationExitInfo exitInfo, ExpectedSelfKillMarker.Mark expectedSelfKill) {
        return exitInfo.getReason() == ApplicationExitInfo.REASON_SIGNALED
                && expectedSelfKill.matches(exitInfo.getPid(), exitInfo.getStatus());
    }

    private static String keyOf(ApplicationExitInfo exitInfo) {
        // The timestamp sits after the pid because pids are reused; timestampOf reads it back from
        // the text after the colon, so "4512:1000" gives 1000.
        return exitInfo.getPid() + ":" + exitInfo.getTimestamp();
    }

    /**
     * Writes the current history's keys plus older carried keys, minus failedKeys, and drops the
     * legacy watermark in the same edit.
     */
    private static void persistProcessedKeys(SharedPreferences prefs,
                                             Set<String> previouslyProcessed,
                                             List<ApplicationExitInfo> history,
                                             Set<String> failedKeys) {
        // All keys of the current history are kept; failed keys are removed
        // afterwards so they are retried on the next launch.
        Set<String> inHistory = new HashSet<>();
        for (ApplicationExitInfo exitInfo : history) {
            inHistory.add(keyOf(exitInfo));
        }
        // Older keys outside the current history are carried forward
        // newest-first, up to MAX_PROCESSED_EXIT_KEYS in total.
        List<String> carriedCandidates = new ArrayList<>();
        for (String key : previouslyProcessed) {
            if (!inHistory.contains(key)) {
                carriedCandidates.add(key);
            }
        }
        Collections.sort(carriedCandidates, (a, b) -> Long.compare(timestampOf(b), timestampOf(a)));
        int historySize = inHistory.size();
        // For example, 200 history keys leave room for the 56 newest older keys; with 300 history
        // keys the budget is 0 and all 300 are still stored.
        int carryBudget = Math.max(0, MAX_PROCESSED_EXIT_KEYS - historySize);
        Set<String> toCarry = new HashSet<>(inHistory);
        toCarry.addAll(carriedCandidates.subList(0, Math.min(carriedCandidates.size(), carryBudget)));
        // Removed after the union, so a failed key is dropped even though it is in the current
        // history.
        toCarry.removeAll(failedKeys);
        // commit writes synchronously and returns whether the write succeeded; a failure is only
        // logged.
        boolean ok = prefs.edit()
                .putStringSet(PROCESSED_EXIT_KEYS_KEY, toCarry)
                .remove(PREV_DETECT_TIME_KEY)
                .commit();
        if (!ok) {
            Log.e(TAG, "Failed to persist processed exit keys");
        }
    }

    /**
     * A key that does not parse gets Long.MIN_VALUE, which sorts it last in the newest-first
     * order, so it is the first dropped when the budget runs out.
     */
    private static long timestampOf(String exitKey) {
        try {
            return Long.parseLong(exitKey.substring(exitKey.indexOf(':') + 1));
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

}
