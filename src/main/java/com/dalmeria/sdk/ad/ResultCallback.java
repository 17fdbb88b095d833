package com.dalmeria.sdk.ad;

import com.dalmeria.sdk.AdError;

/**
 * The outcome of loading a video ad: its VAST read and its media downloaded, or why not.
 */
public interface ResultCallback {
    void onSuccess();

    void onFailure(AdError error);
}
