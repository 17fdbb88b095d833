/*
 * Turns a link into an intent and starts it, and returns a LandingResult that gives success or the
 * reason for failure instead of throwing.
 */
package com.dalmeria.sdk.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Opens a link in the app that takes it: an intent: URI as written, any other (deep link, market://,
 * web) as a view.
 */
public final class LandingOpener {
    private LandingOpener() {
    }

    public static LandingResult open(Context context, Uri uri, Object extra) {
        if (context == null || uri == null) {
            return new LandingResult(false, "nothing to open");
        }
        try {
            Intent intent = "intent".equals(uri.getScheme())
                    ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
            // Only activities that accept browsable links can receive the intent, and any
            // component or selector parsed from the URI is cleared, so the system picks the
            // target.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Starting an activity from a context that is not an activity needs a new task, or the
            // start fails.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return new LandingResult(false, "no app for " + uri);
            }
            context.startActivity(intent);
            return new LandingResult(true, null);
        } catch (URISyntaxException | ActivityNotFoundException | SecurityException e) {
            // Each of these failures gives a failed result carrying the exception's message, or
            // "null" when it has none.
            return new LandingResult(false, String.valueOf(e.getMessage()));
        }
    }
}
