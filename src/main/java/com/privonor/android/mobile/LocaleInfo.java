package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.Currency;
import java.util.Locale;
import java.util.Optional;

/**
 * A locale with the currency that prices are asked in.
 */
public final class LocaleInfo {
    private final Locale locale;
    private final NonEmptyString currencyCode;

    /**
     * The device locale with its country's currency, where the country has one.
     */
    public static LocaleInfo getDefault() {
        final Locale locale = Locale.getDefault();
        String currencyCode = null;
        try {
            currencyCode = Currency.getInstance(locale).getCurrencyCode();
        } catch (Exception ignored) {
            // No country, or a country without a currency.
        }
        return of(locale, currencyCode);
    }

    /**
     * @param currencyCode ISO 4217 code, or null to leave the currency to the store.
     */
    public static LocaleInfo of(@NonNull Locale locale, String currencyCode) {
        return new LocaleInfo(locale, NonEmptyString.of(currencyCode).orElse(null));
    }

    public Locale getLocale() {
        return locale;
    }

    public Optional<NonEmptyString> getCurrencyCode() {
        return Optional.ofNullable(currencyCode);
    }

    /**
     * The locale as "language_COUNTRY", e.g. "en_US".
     */
    @NonNull
    @Override
    public String toString() {
        return locale.toString();
    }

    private LocaleInfo(Locale locale, NonEmptyString currencyCode) {
        this.locale = locale;
        this.currencyCode = currencyCode;
    }
}
