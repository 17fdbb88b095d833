package com.vallania.sdk.base.common.util;

import android.net.Uri;
import android.text.TextUtils;

public final class SdkUtil {

    private SdkUtil() {
    }

    /**
     * True for an error url that is not the creative's own: an empty url, the favicon, or a host
     * other than the host of originUrl (when originUrl is known).
     */
    public static boolean isInvalidUrl(String url, String originUrl) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if ("/favicon.ico".equals(uri.getPath())) {
            return true;
        }
        if (TextUtils.isEmpty(originUrl)) {
            return false;
        }
        String originHost = Uri.parse(originUrl).getHost();
        return originHost != null && !originHost.equalsIgnoreCase(uri.getHost());
    }
}
