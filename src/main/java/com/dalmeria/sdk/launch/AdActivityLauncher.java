package com.dalmeria.sdk.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.cache.AdRegistry;
import com.dalmeria.sdk.core.landing.WebViewActivityImpl;

/**
 * Starts the SDK's host activity with the screen (delegate class) to run in it.
 */
public final class AdActivityLauncher {
    public static final String EXTRA_DELEGATE = "delegate";

    private AdActivityLauncher() {
    }

    /**
     * Shows an ad full screen; false when the activity could not be started.
     */
    public static boolean launch(Activity activity, Class<?> delegateClass, Ad ad) {
        Intent intent = intent(activity, AdHostActivity.class, delegateClass);
        intent.putExtra("ad_identifier", AdRegistry.register(ad));
        return start(activity, intent);
    }

    /**
     * Opens a page in the in-app browser.
     */
    public static boolean openLanding(Context context, String url) {
        Intent intent = intent(context, AdHostActivity.class, WebViewActivityImpl.class);
        intent.putExtra("url", url);
        return start(context, intent);
    }

    /**
     * Opens a screen that lies over the current one (feedback, reward retain).
     */
    public static boolean openDialog(Context context, Class<?> delegateClass) {
        return start(context, intent(context, AdDialogActivity.class, delegateClass));
    }

    private static Intent intent(Context context, Class<?> host, Class<?> delegateClass) {
        Intent intent = new Intent(context, host);
        intent.putExtra(EXTRA_DELEGATE, delegateClass.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
