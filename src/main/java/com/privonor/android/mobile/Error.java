/*
 * Failure value holding a message and an optional cause. The factories build it from plain text,
 * from a format with arguments, or with a throwable. toBillingResult turns it into a BillingResult
 * whose debug message is toString and whose cause is kept.
 */
package com.privonor.android.mobile;

import java.util.Locale;

/**
 * Failure info: a message and, where there was one, the throwable behind it.
 */
public final class Error {
    public final String message;
    public final Throwable throwable;

    public static Error forMessage(String message) {
        return new Error(message, null);
    }

    public static Error forThrowable(String message, Throwable throwable) {
        return new Error(message, throwable);
    }

    public static Error forNotImplemented() {
        return forMessage("Not implemented");
    }

    /**
     * The message is formatted only when arguments are given, so text that holds a '%' passes
     * unchanged.
     */
    public static Error of(String format, Object... args) {
        return new Error(format(format, args), null);
    }

    public static Error of(Throwable throwable, String format, Object... args) {
        return new Error(format(format, args), throwable);
    }

    /**
     * Response code 6 (ERROR).
     */
    public BillingResult toBillingResult() {
        return toBillingResult(BillingClient.BillingResponseCode.ERROR);
    }

    public BillingResult toBillingResult(int responseCode) {
        return BillingResult.create(responseCode, toString(), throwable);
    }

    public Error withPrefix(String prefix) {
        return new Error(prefix + message, throwable);
    }

    @Override
    public String toString() {
        // With no throwable the message is shown alone; String.valueOf turns a null message into
        // "null".
        return throwable != null ? message + " (" + throwable + ")" : String.valueOf(message);
    }

    /**
     * Uses the device's default locale, so %.1f with 1.5 may render as "1,5" on some devices. A
     * null args array counts as no arguments.
     */
    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(Locale.getDefault(), format, args);
    }

    private Error(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }
}
