package com.dalmeria.sdk.util;

import android.text.TextUtils;

/**
 * Small text helpers.
 */
public final class Defaults {
    public static int value;
    public static int state;

    private Defaults() {
    }

    /**
     * The first of the two texts that is not empty, else the fallback.
     */
    public static String valueOrDefault(String first, String second, String fallback) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        return !TextUtils.isEmpty(second) ? second : fallback;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
