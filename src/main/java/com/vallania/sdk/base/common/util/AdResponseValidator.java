package com.vallania.sdk.base.common.util;

import android.text.TextUtils;

import com.vallania.sdk.base.network.AdResponse;

public final class AdResponseValidator {

    private AdResponseValidator() {
    }

    /**
     * A usable ad: it has an id and a creative, and, when checkExpiry is set, it has not expired.
     */
    public static boolean isValid(AdResponse response, boolean checkExpiry) {
        if (response == null || TextUtils.isEmpty(response.getId())) {
            return false;
        }
        if (TextUtils.isEmpty(response.getAdm()) && TextUtils.isEmpty(response.getMediaFile())) {
            return false;
        }
        return !checkExpiry || !response.isExpired();
    }
}
