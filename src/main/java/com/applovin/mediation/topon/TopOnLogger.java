package com.applovin.mediation.topon;

import android.util.Log;

/**
 * The adapter's log. It writes only while adapterDebug is on, which the adapter copies from the
 * MAX verbose-logging setting.
 */
public final class TopOnLogger
{
    private static final String TAG = "TopOnAdapter";

    public static boolean adapterDebug;

    private TopOnLogger()
    {
    }

    public static void info(String tag, String message)
    {
        if (adapterDebug)
        {
            Log.i(tag, message);
        }
    }

    public static void info(Object message)
    {
        info(TAG, String.valueOf(message));
    }

    public static void debug(String message)
    {
        if (adapterDebug)
        {
            Log.d(TAG, message);
        }
    }
}
