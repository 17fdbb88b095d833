/*
 * Installs, below API 30 and once per process, a default uncaught-exception handler for a Unity
 * app that appends a crash record through CrashInfoFileWriter and then hands the exception to the
 * handler that was there before. Installation reads the application from
 * UnityPlayer.currentActivity, starts AppForegroundTracker and registers lifecycle callbacks that
 * fill a bounded activity log. That static log is shared between the lifecycle callbacks and the
 * crashing thread, and both touch it only while holding the deque's lock.
 */
package com.fenritro.crashhandler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/** Crash handler that works with Unity */
public final class CustomNativeCrashHandler {
    private static final String TAG = "CustomCrashHandler";

    /**
     * Together with the deque below this forms a ring buffer of the latest 50 lifecycle events:
     * pushActivityLog evicts the oldest entry before adding, so the 51st event pushes out the
     * first.
     */
    private static final int MAX_ACTIVITIES_IN_LOG = 50;
    private static final Deque<String> activityLog = new ArrayDeque<>(MAX_ACTIVITIES_IN_LOG);

    private CustomNativeCrashHandler() { }

    /**
     * Fallback installed on API levels below {@code 30}; on API {@code 30+} it is skipped because
     * {@link ProcessExitInfoHandler} covers those versions.
     */
    public static void install(String filesDir, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.i(TAG, "Skipping install: ProcessExitInfoHandler covers API 30+");
            return;
        }

        try {
            // Install must run after Unity has set its current activity; otherwise nothing is
            // installed and only an error is logged.
            Activity unityActivity = UnityPlayer.currentActivity;
            if (unityActivity == null) {
                Log.e(TAG, "Install failed: UnityPlayer.currentActivity is null");
                return;
            }

            Context context = unityActivity.getApplicationContext();
            if (context == null) {
                Log.e(TAG, "Install failed: context is null");
                return;
            }

            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            // A handler from this package means it has already been installed
            if (oldHandler != null && oldHandler.getClass().getName()
                    .startsWith(CUSTOM_HANDLER_PACKAGE_NAME)) {
                Log.e(TAG, "CustomCrashHandler was already installed, doing nothing");
                return;
            }

            // A failed cast here, like any other error during install, lands in the catch below,
            // so install never throws.
            Application application = (Application)context.getApplicationContext();

            // Uncaught exception (or crash, in other words) handling
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                Log.e(TAG,
                        "App has crashed, executing CustomCrashHandler" +
                                " [Background: " + AppForegroundTracker.isInBackground() + "]", e);

                // Store crash info in the crash info file
                saveCrashInfoToFile(filesDir, fileName, thread, e);

                // Pass the crash on to the previous handler
                if (oldHandler != null) {
                    // Delegation happens only after the record is written; with no previous
                    // handler nothing more runs here.
                    oldHandler.uncaughtException(thread, e);
                }
            });

            // Background/foreground state listening
            AppForegroundTracker.install(context);

            // Activity lifecycle callbacks to log every Activity change
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // One formatter per callbacks object; SimpleDateFormat is not thread-safe, but
                // every format call happens inside pushActivityLog's synchronized block. Locale.US
                // keeps the timestamp layout independent of the device locale.
                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    pushActivityLog(dateFormat, activity, "created");
                }

                // Started, stopped and save-state events are not recorded, so the log holds only
                // created, resumed, paused and destroyed transitions.
                @Override
                public void onActivityStarted(Activity activity) { }

                @Override
                public void onActivityResumed(Activity activity) {
                    pushActivityLog(dateFormat, activity, "resumed");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    pushActivityLog(dateFormat, activity, "paused");
                }

                @Override
                public void onActivityStopped(Activity activity) { }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    pushActivityLog(dateFormat, activity, "destroyed");
                }
            });

            Log.i(TAG, "CustomCrashHandler has been installed (API < 30 fallback)");
        } catch (Throwable t) {
            Log.e(TAG, "Failed to install CustomCrashHandler", t);
        }
    }

    /**
     * Each entry is the time, the activity's simple class name and the state, ending in a newline,
     * so joining entries later yields one line per event.
     */
    private static void pushActivityLog(DateFormat dateFormat, Activity activity, String state) {
        synchronized (activityLog) {
            if (activityLog.size() >= MAX_ACTIVITIES_IN_LOG) {
                activityLog.removeFirst();
            }

            activityLog.add(dateFormat.format(new Date()) + ": " +
                    activity.getClass().getSimpleName() + " " + state + "\n");
        }
    }

    /**
     * Any exception while building or writing the record is logged and swallowed, so the calling
     * handler still delegates to the previous one.
     */
    private static void saveCrashInfoToFile(String filesDir, String fileName, Thread thread, Throwable throwable) {
        try {
            StringBuilder activityLogStringBuilder = new StringBuilder();
            // Iterating the deque while crashing; lifecycle callbacks add to it, so access is
            // guarded by the deque's own lock.
            synchronized (activityLog) {
                for (String entry : activityLog) {
                    activityLogStringBuilder.append(entry);
                }
            }

            // With no lifecycle events yet, the joined log is empty and the record has no
            // activity_log key.
            CrashInfoFileWriter.appendRecord(filesDir, fileName,
                    CrashInfoFileWriter.buildFromUncaughtException(thread, throwable,
                            AppForegroundTracker.isInBackground(), activityLogStringBuilder.toString()));
        } catch (Exception e) {
            Log.e(TAG, "Failed to save crash info to file", e);
        }
    }

    /**
     * Package prefix matched against the current default handler's class name in install to detect
     * a prior installation.
     */
    private static final String CUSTOM_HANDLER_PACKAGE_NAME =
            "com.fenritro.crashhandler";
}
