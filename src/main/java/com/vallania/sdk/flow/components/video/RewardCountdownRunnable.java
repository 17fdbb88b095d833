/*
 * Runs the once-per-second reward countdown for a video presenter and stores its state
 * (rewardTime, rewarded) on that presenter. Each run shows the current count, grants the reward on
 * the zero tick and then shows "Reward Received", decrements the count, and tracks countdown
 * events at 5 and 0 remaining. It then reposts itself on the presenter's main handler. The chain
 * stops only when a run sees the presenter released or throws, because neither path reposts.
 */
package com.vallania.sdk.flow.components.video;

import android.view.View;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

/**
 * 激励视频倒计时 Runnable
 */
public final class RewardCountdownRunnable implements Runnable {

    public final VideoPlayPresenter presenter;

    public RewardCountdownRunnable(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            VideoPlayPresenter p = presenter;
            // Returning here without reposting is what ends the countdown after release.
            if (p.released) return;

            String countdownText = AppContextProvider.getInstance().getContext()
                    .getString(R.string.vallania_reward_time, p.rewardTime);
            if (p.container != null) p.container.setRewardText(countdownText);

            if (p.rewardTime <= 0) {
                boolean firstReward = !p.rewarded;
                p.rewarded = true;
                // The reward fires only on the exact zero tick and only once; a count that first
                // arrives here below zero marks rewarded without dispatching.
                if (p.rewardTime == 0 && firstReward) {
                    // 通过 EventBus 发出激励事件
                    if (p.componentContext != null) {
                        // The flag is stored in the context before adReward is dispatched, so
                        // handlers of that event can already read it.
                        p.componentContext.put("reward_available", true);
                        ComponentEventDispatcher dispatcher = p.componentContext.eventDispatcher;
                        if (dispatcher != null) {
                            dispatcher.dispatch("adReward", null);
                        }
                    }
                    p.onRewardEarned();
                }
                // After the zero tick the count keeps going negative, so every later run repeats
                // the countdown text and then this text.
                if (p.container != null) p.container.setRewardText("Reward Received");
            }
            // The count is decremented after it is shown. Starting at 3, the runs show 3, 2, 1 and
            // 0, and the 0 run grants the reward.
            p.rewardTime--;

            // The check uses the decremented value, so the 0 event is tracked one run before the
            // reward is granted. For example, the run that shows 1 leaves the count at 0 and
            // tracks it.
            if (p.rewardTime == 0 || p.rewardTime == 5) {
                if (p.container != null) {
                    TrackManager.getInstance().track(
                            new TrackEvent(p.componentContext, "reward_video_countdown")
                                    .putExtra("countdown_remaining", p.rewardTime)
                                    .putExtra("close_button_visible", p.container.getCloseButton() == null
                                            ? View.GONE
                                            : p.container.getCloseButton().getVisibility()));
                }
            }
            // An exception skips this repost, so a failing run stops the countdown.
            p.mainHandler.postDelayed(this, 1000L);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessageBuilder.build("    >> [VideoPlayPresenter] rewardCountdownRunnable run Failed: ", e));
        }
    }
}
