/*
 * Resolves a country code from telephony when the device reports one, otherwise from the default
 * locale.
 */
package com.dalmeria.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Where the user is: the SIM's country, else the network's, else the locale's.
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static String getRegion(Context context) {
        try {
            // getSystemService can return null on devices without telephony, hence the check
            // below.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                // Telephony codes are lowercase, such as "us", while the locale fallback is
                // uppercase, such as "US".
                if (!TextUtils.isEmpty(telephony.getSimCountryIso())) {
                    return telephony.getSimCountryIso();
                }
                if (!TextUtils.isEmpty(telephony.getNetworkCountryIso())) {
                    return telephony.getNetworkCountryIso();
                }
            }
        } catch (RuntimeException ignored) {
        }
        // Reached when telephony is missing, both codes are empty, or a lookup throws; it is empty
        // when the locale has no country.
        return Locale.getDefault().getCountry();
    }
}
