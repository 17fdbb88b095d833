package com.nornelix.ad;

import android.view.View;

import com.nornelix.view.interstitial.AlxBaseInterstitialFullScreenWebActivity;

/**
 * One second of the interstitial's countdown: shows the seconds left and runs again a second
 * later; at zero it hides the countdown and shows the close button.
 */
public final class CountdownTask implements Runnable {
    private final AlxBaseInterstitialFullScreenWebActivity activity;

    public CountdownTask(AlxBaseInterstitialFullScreenWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.elapsed++;
        int left = activity.countdown - activity.elapsed;
        if (left > 0) {
            activity.tvFront.setText(String.valueOf(left));
            activity.mainHandler.postDelayed(this, 1000L);
        } else {
            activity.tvFront.setVisibility(View.GONE);
            activity.closeButton.setVisibility(View.VISIBLE);
        }
    }
}
