/*
 * Decides whether the app is in the background from two sources: a counter of started activities
 * kept by lifecycle callbacks, and the process importance reported by ActivityManager. install
 * must run before the counter is live. Repeated or null-context calls are ignored, and a failed
 * registration leaves installed false so a later call can retry. The same callbacks record an
 * expected self-kill reason when the Unity player's current activity is about to be destroyed by
 * finishing or a configuration change. isInBackground accepts a background verdict from the
 * counter and otherwise falls back to importance.
 */
package com.fenritro.crashhandler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public final class AppForegroundTracker {
    private static final String TAG = "AppForegroundTracker";
    /**
     * Sentinel returned when importance can't be read; being below 1, it fails the positive check
     * in isInBackground and never forces a background verdict.
     */
    private static final int UNKNOWN_IMPORTANCE = -1;

    /**
     * Read and written only inside the synchronized install, so the class lock guards it.
     */
    private static boolean installed = false;

    /**
     * Volatile because lifecycle callbacks write it on the main thread while isInBackground may be
     * read from any thread.
     */
    private static volatile boolean isInBackground = false;

    private AppForegroundTracker() {}

    public static synchronized void install(Context context) {
        if (installed || context == null) return;
        try {
            registerCallback(context);
            installed = true;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to register activity lifecycle callbacks", e);
        }
    }

    private static void registerCallback(Context context) {
        // The cast assumes the application context is an Application; a ClassCastException here is
        // caught by install.
        Application application = (Application) context.getApplicationContext();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Starts at one, counting an activity as already started.
            int startedActivities = 1;

            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {
                startedActivities += 1;
                isInBackground = false;
            }
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {
                // Background only when the count reaches exactly zero, e.g. installed while one
                // activity is started: its stop takes 1 to 0 and sets background, its restart
                // takes 0 to 1 and clears it.
                isInBackground = (--startedActivities == 0);
            }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}

            // The platform calls this hook only on API level 29 and above.
            @Override
            public void onActivityPreDestroyed(Activity a) {
                if (!isUnityActivity(a)) {
                    return;
                }
                // isFinishing is checked first, so a finishing activity is marked app_quit even
                // during a configuration change; a destroy with neither flag leaves no mark.
                if (a.isFinishing()) {
                    ExpectedSelfKillMarker.mark(a, "app_quit");
                } else if (a.isChangingConfigurations()) {
                    ExpectedSelfKillMarker.mark(a, "config_change");
                }
            }
        });
    }

    private static boolean isUnityActivity(Activity activity) {
        try {
            // Reference comparison; any Throwable while reading the Unity field counts as not
            // Unity.
            return activity == UnityPlayer.currentActivity;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to get UnityPlayer.currentActivity", e);
            return false;
        }
    }

    public static boolean isInBackground() {
        // A background verdict from the callbacks is returned without querying the system.
        if (isInBackground) return true;

        int importance = getProcessImportance();
        // The positive check skips the unknown sentinel, so only a real reading other than
        // foreground or visible, such as a cached or service level, overrides the callbacks.
        if (importance > 0 && !isVisibleImportance(importance)) {
            Log.i(TAG, "Activity callbacks say foreground, but process importance is "
                    + importance + "; treating as background");
            return true;
        }

        return false;
    }

    private static int getProcessImportance() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            // Fills the passed object with this process's state, including its importance.
            ActivityManager.getMyMemoryState(info);
            return info.importance;
        } catch (Throwable e) {
            Log.w(TAG, "Failed to read process importance", e);
            return UNKNOWN_IMPORTANCE;
        }
    }

    private static boolean isVisibleImportance(int importance) {
        return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
