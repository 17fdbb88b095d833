/*
 * Measures how long the app spends in the background during one process run and saves it to shared
 * preferences, so the next run can read the values the previous run left behind. install copies
 * the stored values into the previous-session fields, then wipes the store and writes a fresh
 * random session id, then registers activity lifecycle callbacks that drive onEnterBackground and
 * onEnterForeground; later calls return true without repeating this. All static state is guarded
 * by one lock, and the getters read it under that lock.
 */
package com.fenritro.advertising.qualityservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.UUID;

/**
 * Persists app background time so the next launch can read the previous session's values.
 */
public final class BackgroundTimeTracker {
    private static final String TAG = "AdQualityBackground";
    private static final String PREFS_NAME = "omg_ad_quality_background";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_BACKGROUND_TIME = "background_time";
    private static final String KEY_TOTAL_BACKGROUND_MS = "total_background_ms";

    /**
     * Guards every static field below; the background and foreground handlers hold it only while
     * updating fields and write preferences after releasing it, so getters never wait on disk.
     */
    private static final Object lock = new Object();
    private static boolean installed;
    private static String sessionId = "";
    private static String previousSessionId = "";
    private static long previousSessionBackgroundTime;
    private static long previousSessionTotalBackgroundMs;
    private static long totalBackgroundMs;
    /**
     * Elapsed-realtime stamp of the current background stretch, or 0 while in the foreground;
     * totalBackgroundMsAt relies on 0 as that marker.
     */
    private static long backgroundStartElapsed;

    private BackgroundTimeTracker() {
    }

    /**
     * Returns true if already installed or installed now; returns false when no Unity activity
     * exists yet or a step throws, and in both cases installed stays false.
     */
    public static boolean install() {
        synchronized (lock) {
            if (installed) return true;
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                Log.e(TAG, "Cannot install: UnityPlayer.currentActivity is null");
                return false;
            }
            try {
                Context appContext = activity.getApplicationContext();
                // Must run before startSession, whose clear() erases the values read here.
                readPreviousSession(appContext);
                startSession(appContext);
                ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    // Starts at 1 so the current activity counts as started; a stop with no prior
                    // start here then drops the count to 0 and reports background.
                    private int startedActivities = 1;
                    private boolean inBackground = false;

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        startedActivities++;
                        if (inBackground) {
                            inBackground = false;
                            onEnterForeground(activity);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Clamped at 0 so surplus stop events cannot drive the count negative;
                        // background is reported only on reaching 0, and inBackground suppresses
                        // repeats.
                        startedActivities = Math.max(0, startedActivities - 1);
                        if (startedActivities == 0 && !inBackground) {
                            inBackground = true;
                            onEnterBackground(activity);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
                installed = true;
            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to install", throwable);
            }
            return installed;
        }
    }

    public static String getSessionId() {
        synchronized (lock) {
            return sessionId;
        }
    }

    public static String getPreviousSessionId() {
        synchronized (lock) {
            return previousSessionId;
        }
    }

    public static long getTotalBackgroundMs() {
        synchronized (lock) {
            // Includes the still-open background stretch when called while backgrounded.
            return totalBackgroundMsAt(SystemClock.elapsedRealtime());
        }
    }

    public static long getPreviousSessionBackgroundTime() {
        synchronized (lock) {
            return previousSessionBackgroundTime;
        }
    }

    public static long getPreviousSessionTotalBackgroundMs() {
        synchronized (lock) {
            return previousSessionTotalBackgroundMs;
        }
    }

    /**
     * Adds the open stretch to the closed total: with total 5000, start 100000 and now 103000 it
     * returns 8000; a clock value below the start adds 0.
     */
    private static long totalBackgroundMsAt(long nowElapsed) {
        if (backgroundStartElapsed == 0L) return totalBackgroundMs;
        return totalBackgroundMs + Math.max(0L, nowElapsed - backgroundStartElapsed);
    }

    private static void readPreviousSession(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String savedSessionId = prefs.getString(KEY_SESSION_ID, null);
        // With nothing stored, the previous id is empty and both longs are 0.
        previousSessionId = savedSessionId != null ? savedSessionId : "";
        previousSessionBackgroundTime = prefs.getLong(KEY_BACKGROUND_TIME, 0L);
        previousSessionTotalBackgroundMs = prefs.getLong(KEY_TOTAL_BACKGROUND_MS, 0L);
    }

    private static void startSession(Context context) {
        sessionId = UUID.randomUUID().toString();
        // clear() drops the previous run's background_time, so that key exists later only if this
        // run goes to the background; commit writes synchronously.
        getPrefs(context).edit()
                .clear()
                .putString(KEY_SESSION_ID, sessionId)
                .putLong(KEY_TOTAL_BACKGROUND_MS, 0L)
                .commit();
    }

    private static void onEnterBackground(Context context) {
        // Saves the total from before this stretch, which is added only on return to foreground;
        // if the process ends while backgrounded, the stored total excludes the stretch while
        // background_time still records when it began, as wall-clock time rather than the elapsed
        // clock that restarts at boot.
        long savedTotalBackgroundMs;
        synchronized (lock) {
            backgroundStartElapsed = SystemClock.elapsedRealtime();
            savedTotalBackgroundMs = totalBackgroundMs;
        }
        try {
            getPrefs(context).edit()
                    .putLong(KEY_BACKGROUND_TIME, System.currentTimeMillis())
                    .putLong(KEY_TOTAL_BACKGROUND_MS, savedTotalBackgroundMs)
                    .commit();
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to save background time", throwable);
        }
    }

    private static void onEnterForeground(Context context) {
        long savedTotalBackgroundMs;
        synchronized (lock) {
            // Folds the finished stretch into the total and resets the marker to 0; removing
            // background_time below keeps that key present only while backgrounded.
            totalBackgroundMs = totalBackgroundMsAt(SystemClock.elapsedRealtime());
            backgroundStartElapsed = 0L;
            savedTotalBackgroundMs = totalBackgroundMs;
        }
        try {
            getPrefs(context).edit()
                    .remove(KEY_BACKGROUND_TIME)
                    .putLong(KEY_TOTAL_BACKGROUND_MS, savedTotalBackgroundMs)
                    .commit();
        } catch (Throwable throwable) {
            Log.e(TAG, "Failed to save foreground return", throwable);
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
