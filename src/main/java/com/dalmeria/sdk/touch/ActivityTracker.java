/*
 * Registers one lifecycle callback on the application and keeps a weak reference to the most
 * recently resumed activity. Resuming replaces the reference. Destroying clears it only when the
 * destroyed activity is the one held, so an older activity's destruction does not wipe a newer
 * one.
 */
package com.dalmeria.sdk.touch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity in front, for ads that need one and were given none.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static volatile WeakReference<Activity> currentActivity;
    private static ActivityTracker registered;

    /**
     * Starts following the app's activities; later calls do nothing.
     */
    public static synchronized void register(Context context) {
        Context application = context.getApplicationContext();
        // A context whose application context is not an Application registers nothing, so a later
        // call with a suitable context can still register.
        if (registered == null && application instanceof Application) {
            registered = new ActivityTracker();
            ((Application) application).registerActivityLifecycleCallbacks(registered);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WeakReference<Activity> current = currentActivity;
        // The weak reference also lets a held activity be collected without this callback clearing
        // the field.
        if (current != null && current.get() == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
