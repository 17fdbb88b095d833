/*
 * Static helpers: a message builder for an unexpected billing connection state, an
 * item-type-to-product-type mapping, random draws that include their upper bound, and lenient long
 * parsing that invoice id extraction builds on.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import com.privonor.android.payments.XPayments;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

final class MiscUtils {
    public static String buildWrongConnectionStateErrorMessage(String base, String occasion, IBillingConnectionState currentState) {
        var truncatedBase = base == null ? "" : base;
        // The letter joining base and "rong" depends on base: if its stripped form ends in a
        // character that is not a space, letter or digit, "W" is appended directly, otherwise "
        // w". For example "Error:" gives "Error:Wrong connection state (...)", while "Cannot buy"
        // gives "Cannot buy wrong connection state (...)".
        return String.format("%s%srong connection state (expected=%s current=%s)",
            truncatedBase,
            NonEmptyString.of(base)
                .flatMap(truncatedBaseNe -> NonEmptyString.of(truncatedBaseNe.getString().strip())
                    .filter(truncatedBaseTrimmedNe -> {
                        var lastCharOfBase = truncatedBaseTrimmedNe.getString().charAt(truncatedBaseTrimmedNe.getString().length() - 1);
                        return !Character.isSpaceChar(lastCharOfBase) && !Character.isAlphabetic((int) lastCharOfBase) && !Character.isDigit((int) lastCharOfBase);
                    })).isPresent() ? "W" : " w",
            occasion, currentState);
    }

    public static Optional<String> convPrivonorItemTypeToProductType(String _itemType) {
        // Yields "inapp" only for those two types, ignoring case; anything else gives empty.
        // _itemType must not be null.
        return OptionalUtils.of(_itemType.equalsIgnoreCase("virtual_good") || _itemType.equalsIgnoreCase("virtual_currency"), () -> "inapp");
    }

    public static float randomInclusive(float max) {
        // nextDouble(max) returns values in [0, max), so a result within one ulp of max is snapped
        // to max to make max reachable. max must be positive.
        var result = ThreadLocalRandom.current().nextDouble(max);
        return (float) (Math.abs(result - max) <= Math.ulp(max) ? max : result);
    }

    public static int randomInclusive(int max) {
        // The bound is widened to long so that Integer.MAX_VALUE + 1 cannot overflow, which keeps
        // the range at 0..max. max must be at least 0.
        return (int) ThreadLocalRandom.current().nextLong(max + 1L);
    }

    public static Optional<Long> parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Long.parseLong(value));
        } catch (Exception exception) {
            return Optional.empty();
        }
    }

    public static Optional<Long> extractInvoiceIdFromResult(XPayments.Result result) {
        return NonEmptyString.of(result.getInvoiceId()).flatMap(invoiceIdNe -> parseLong(invoiceIdNe.getString()));
    }
}
