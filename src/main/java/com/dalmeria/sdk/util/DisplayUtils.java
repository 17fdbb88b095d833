/*
 * Converts density-independent pixels to screen pixels.
 */
package com.dalmeria.sdk.util;

import android.content.Context;

/**
 * Density conversions.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // The product is rounded to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp
        // gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
