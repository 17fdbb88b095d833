package com.dalmeria.sdk.util;

import android.content.Context;

/**
 * Resource lookups that fall back to the application context.
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static String getString(Context context, int resId, Object... args) {
        try {
            return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The context to inflate the SDK's layouts with when the given one cannot: its application.
     */
    public static Context getResourceContext(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
