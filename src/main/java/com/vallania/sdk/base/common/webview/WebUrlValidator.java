/*
 * Accepts a url only when Android's Uri parser finds an http or https scheme, in any letter case,
 * and a non-empty host; null or empty input is rejected before parsing.
 */
package com.vallania.sdk.base.common.webview;

import android.net.Uri;
import android.text.TextUtils;

public final class WebUrlValidator {

    private WebUrlValidator() {
    }

    /** An http or https url with a host. */
    public static boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
    }
}
