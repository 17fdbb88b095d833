package com.fenritro.crashhandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Persists the pid and reason of a deliberate self-kill, so the next launch can match it against a
 * SIGKILL process exit record.
 */
public final class ExpectedSelfKillMarker {
    private static final String TAG = "ExpectedSelfKillMarker";
    private static final String PREFS_NAME = "anr_watchdog";
    private static final String PREF_SELF_KILL_PID = "anr_self_kill_pid";
    private static final String PREF_SELF_KILL_REASON = "self_kill_reason";

    public static final String REASON_ANR_RELAUNCH = "anr_relaunch";
    public static final String REASON_APP_QUIT = "app_quit";
    public static final String REASON_CONFIG_CHANGE = "config_change";

    public static final int SIGKILL = 9;
    public static final int NO_PID = -1;

    private ExpectedSelfKillMarker() { }

    public static void mark(Context context, String reason) {
        if (context == null) {
            Log.e(TAG, "Cannot mark expected self-kill (" + reason + "): context is null");
            return;
        }
        int pid = android.os.Process.myPid();
        // Written synchronously with commit() so the marker is stored before the process goes down.
        boolean saved = prefs(context).edit()
                .putInt(PREF_SELF_KILL_PID, pid)
                .putString(PREF_SELF_KILL_REASON, reason)
                .commit();
        if (saved) {
            Log.i(TAG, "Marked expected self-kill (" + reason + "), pid " + pid);
        } else {
            Log.e(TAG, "Failed to persist expected self-kill marker (" + reason + ")");
        }
    }

    /** A self-kill marker as read by {@link #consume}. */
    public static final class Mark {
        public final int pid;
        public final String reason;

        Mark(int pid, String reason) {
            this.pid = pid;
            this.reason = reason;
        }

        /** @param processPid pid of the process the kill record is about */
        public boolean matches(int processPid, int exitStatus) {
            // Only a SIGKILL (status 9) for the exact marked pid counts as the expected self-kill;
            // a NO_PID mark never matches.
            return pid != NO_PID && processPid == pid && exitStatus == SIGKILL;
        }
    }

    /** Reads and clears the marker, so it can only ever excuse a single process death. */
    public static Mark consume(Context context) {
        if (context == null) {
            // With no context, an empty mark is returned; it never matches.
            return new Mark(NO_PID, null);
        }
        SharedPreferences prefs = prefs(context);
        int pid = prefs.getInt(PREF_SELF_KILL_PID, NO_PID);
        // If no reason is stored, ANR relaunch is assumed.
        String reason = prefs.getString(PREF_SELF_KILL_REASON, REASON_ANR_RELAUNCH);
        // Keys are removed only when a pid was stored; apply() is asynchronous, which is enough
        // here because nothing is about to kill the process.
        if (pid != NO_PID) {
            prefs.edit()
                    .remove(PREF_SELF_KILL_PID)
                    .remove(PREF_SELF_KILL_REASON)
                    .apply();
        }
        return new Mark(pid, reason);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
