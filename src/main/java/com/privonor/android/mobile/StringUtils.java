/*
 * Formats strings with the device's default locale, so numbers follow local conventions.
 */
package com.privonor.android.mobile;

import java.util.Locale;

final class StringUtils {
    static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    private StringUtils() {
    }
}
