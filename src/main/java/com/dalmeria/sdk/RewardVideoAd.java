package com.dalmeria.sdk;

import android.app.Activity;

/**
 * A loaded rewarded video.
 */
public interface RewardVideoAd {
    void setAdListener(RewardAdListener listener);

    void show(Activity activity);
}
