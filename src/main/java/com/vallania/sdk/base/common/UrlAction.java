package com.vallania.sdk.base.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The ways a click url can be opened, tried in a configured order.
 */
public enum UrlAction {
    /** An app link with its own scheme. */
    OPEN_DEEP_LINK {
        @Override
        public boolean canHandle(Uri uri) {
            String scheme = uri.getScheme();
            return scheme != null && !isWeb(uri) && !"market".equalsIgnoreCase(scheme);
        }
    },
    /** The app store: market:// or a store web page. */
    OPEN_APP_MARKET {
        @Override
        public boolean canHandle(Uri uri) {
            return "market".equalsIgnoreCase(uri.getScheme())
                    || (isWeb(uri) && "play.google.com".equalsIgnoreCase(uri.getHost()));
        }

        /** A store web page opens in the store's app, so the browser after it is another try. */
        @Override
        public Intent intent(Uri uri) {
            Intent intent = super.intent(uri);
            return isWeb(uri) ? intent.setPackage("com.android.vending") : intent;
        }
    },
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean canHandle(Uri uri) {
            return isWeb(uri);
        }
    };

    public static final List<UrlAction> DEFAULT_ORDER =
            Collections.unmodifiableList(Arrays.asList(OPEN_DEEP_LINK, OPEN_APP_MARKET, OPEN_NATIVE_BROWSER));

    public abstract boolean canHandle(Uri uri);

    /** The intent that opens the url this way. */
    public Intent intent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    static boolean isWeb(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * A comma-separated order of action names or ordinals (e.g. "OPEN_APP_MARKET,2"); unknown
     * entries are skipped.
     */
    public static List<UrlAction> parse(String seq) {
        List<UrlAction> result = new ArrayList<>();
        if (TextUtils.isEmpty(seq)) {
            return result;
        }
        for (String part : seq.split(",")) {
            String item = part.trim().toUpperCase(Locale.US);
            for (UrlAction action : values()) {
                if (action.name().equals(item) || String.valueOf(action.ordinal()).equals(item)) {
                    if (!result.contains(action)) {
                        result.add(action);
                    }
                }
            }
        }
        return result;
    }
}
