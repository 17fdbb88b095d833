/*
 * Counts started activities through lifecycle callbacks that the constructor registers on the
 * application. It reports paused only after at least one activity has started and none remains
 * started. The callbacks and isPaused share the monitor's own lock.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the background: an activity of it has been started, and none is
 * started now.
 */
final class FocusMonitor {
    private int startedCount = 0;
    private boolean everStarted = false;

    FocusMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (FocusMonitor.this) {
                    ++startedCount;
                    everStarted = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (FocusMonitor.this) {
                    // Clamped at zero, so a stop with no matching start, such as one for an
                    // activity started before registration, can't make the count negative.
                    startedCount = Math.max(0, startedCount - 1);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    synchronized boolean isPaused() {
        // Before any start, the app counts as not paused.
        return everStarted && startedCount == 0;
    }
}
