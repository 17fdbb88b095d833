/*
 * Closes the retain dialog's activity. If the current rewarded video still exists and has a media
 * presenter, it tells the presenter the ad is shown again, undoing retain's onAdHidden.
 */
package com.dalmeria.sdk.reward;

import android.view.View;

/**
 * Goes on watching the rewarded video.
 */
public final class ResumeClickListener implements View.OnClickListener {
    public final RewardRetainDialog dialog;

    public ResumeClickListener(RewardRetainDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.activity.finish();
        RewardVideoView video = RewardVideoView.current();
        if (video != null && video.mediaPresenter != null) {
            video.mediaPresenter.onAdShown();
        }
    }
}
