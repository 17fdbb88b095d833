package com.nornelix.internal;

import android.content.Context;

/**
 * The SDK's store of daily-activity values, in the "ALX-AD" preferences.
 */
public final class DauStore {

    private DauStore() {
    }

    public static void save(Context context, String key, String value) {
        context.getSharedPreferences("ALX-AD", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
