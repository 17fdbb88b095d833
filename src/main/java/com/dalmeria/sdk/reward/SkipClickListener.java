/*
 * Closes the retain dialog's activity and then finishes the rewarded video's activity too. If the
 * weakly held video was collected, only the dialog closes.
 */
package com.dalmeria.sdk.reward;

import android.view.View;

/**
 * Gives up the reward and closes the rewarded video.
 */
public final class SkipClickListener implements View.OnClickListener {
    public final RewardRetainDialog dialog;

    public SkipClickListener(RewardRetainDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.activity.finish();
        RewardVideoView video = RewardVideoView.current();
        if (video != null) {
            video.activity.finish();
        }
    }
}
