package com.vallania.sdk.base.common;

import android.content.Context;

/**
 * Holds the application context for the SDK; set once at start-up by {@link #init(Context)}.
 */
public final class AppContextProvider {

    private static final AppContextProvider INSTANCE = new AppContextProvider();
    private volatile Context context;

    private AppContextProvider() {
    }

    public static AppContextProvider getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
