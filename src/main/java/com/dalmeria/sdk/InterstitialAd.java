package com.dalmeria.sdk;

import android.app.Activity;

/**
 * A loaded full-screen ad.
 */
public interface InterstitialAd {
    void show(Activity activity);
}
