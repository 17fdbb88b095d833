package com.privonor.android.payments.util;

/**
 * Stand-in for the vendor's payments SDK (not served by any registry): the SDK and engine names it
 * would report, held as the login SDK's are.
 */
public final class AnalyticsUtils extends com.privonor.android.login.util.AnalyticsUtils {
    private AnalyticsUtils() {
    }
}
