package com.nornelix.ad;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Prepares measured HTML: the creative's verification script, and the Open Measurement service
 * script that must run before it.
 */
public final class UrlHelper {
    /** The OM SDK service script, from the app's assets. */
    static final String OMID_SERVICE_ASSET = "omsdk-v1.js";

    private UrlHelper() {
    }

    /** The HTML with the verification script of {@code omidData} (its URL) in its head. */
    public static String buildHtml(Context context, String html, String omidData) {
        return TextProcessor.merge("<script src=\"" + omidData + "\"></script>", html);
    }

    /** The service script as a script element; throws when the app does not ship it. */
    public static String loadExtra(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(OMID_SERVICE_ASSET)) {
            return "<script>" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "</script>";
        }
    }
}
