package com.nornelix.ad;

import android.window.OnBackInvokedCallback;

/**
 * Takes the system back gesture (API 33 and above) and does nothing, so back cannot leave an ad.
 */
public final class BackPressCallback implements OnBackInvokedCallback {

    @Override
    public void onBackInvoked() {
        // Back presses are ignored
    }
}
