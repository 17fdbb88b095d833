/*
 * Runs the video scene that ShowAdComponent routes "interstitial-video" and "reward" ads to,
 * inside the AdActivity published in the component context. start reads the activity, the
 * broadcast id and the AdResponse from the context and makes itself the activity's lifecycle
 * listener. It then builds a BannerVideoContainer2 view and a VideoPlayPresenter and starts
 * playback. Failures are mapped to an error code by their exception text, finish the activity and
 * report a failed result. A back press, when the presenter allows closing, stops progress updates
 * and playback, records whether the reward was earned, asks the executor to release the player and
 * tracks the close.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ComponentErrorReporter;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.components.video.BannerVideoContainer2;
import com.vallania.sdk.flow.components.video.ProgressTicker;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackLogger;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

/**
 * Video player component built on the MVP architecture with VideoPlayPresenter.
 */
@SceneComponent("template_play")
public class TemplatePlayComponent extends BaseViewComponent {

    /**
     * Null until start succeeds; onBackPressed reads its close flag, handler, ticker and executor
     * directly.
     */
    public VideoPlayPresenter presenter;
    public AdActivity activity;

    /**
     * Start.
     *
     * @param componentContext the component context
     * @param executor         the executor
     * @param sceneConfig      the scene config
     */
    @Override
    public final void start(ComponentContext componentContext, ComponentExecutor executor, JSONObject sceneConfig) {
        try {
            if (componentContext == null) {
                TrackLogger.reportMissingContext("TemplatePlayComponent");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] component context is null, return!");
                return;
            }
            VallaniaLog.logDuration(55);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] start (Refactored with MVP)");
            this.componentConfig = sceneConfig;

            // Get Activity and broadcast ID
            activity = (AdActivity) componentContext.get("activity");
            // Unlike TemplateBannerComponent, the activity is checked before "broadcast_id" is
            // unboxed, so a missing activity always maps to 30105.
            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }

            // A missing entry makes the unboxing throw; that exception is reported as 30102, or,
            // if it has no message, only the failed result is sent.
            long  broadcastId = (long) componentContext.get("broadcast_id");

            activity.lifecycleListener = this;

            // Get AdResponse
            AdResponse adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                throw new Exception("adResponse is null");
            }

            // Create View
            BannerVideoContainer2 bannerVideoView = new BannerVideoContainer2(activity, componentContext);

            // Create Presenter (But DO NOT start)
            presenter = new VideoPlayPresenter(bannerVideoView, componentContext, adResponse, executor, sceneConfig, broadcastId);
            VallaniaLog.logDuration(56);

            // Start Presenter
            presenter.startPlay();

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] Initialized successfully with MVP architecture");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to play template", e);
            // Uses the same text-to-code mapping as TemplateBannerComponent; the thrown texts
            // above must match these cases exactly.
            try {
                String msg = e.getMessage();
                if (msg != null) {
                    int errorCode;
                    switch (msg) {
                        case "adResponse is null":
                            errorCode = 30106;
                            break;
                        case "AdActivity not found or already destroyed":
                            errorCode = 30105;
                            break;
                        default:
                            errorCode = 30102;
                            break;
                    }
                    ComponentErrorReporter.report(componentContext, errorCode, msg);

                    // Finish activity if it exists
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            } catch (Exception e1) {
                // If reporting or finishing fails, that second exception's message is tracked as
                // "component_execute_exception", and tracking failures are only logged.
                String message = e1.getMessage();
                try {
                    TrackManager.getInstance().track(new TrackEvent(null, componentContext, "component_execute_exception").putParam("describe", message));
                } catch (Exception e2) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackHelper]  trackExecuteException Failed: " + e2);
                }
            }

            // Notify failure
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(30102, "templatePlayComponent failed to play " + e.getMessage()), componentContext);
        }
    }

    @Override
    public final boolean onBackPressed() {
        VideoPlayPresenter presenter = this.presenter;
        if (presenter != null) {
            try {
                if (presenter.closeEnabled) {
                    ProgressTicker progressTicker = presenter.progressTicker;
                    if (progressTicker != null) {
                        // The ticker is removed before playback stops so no progress update runs
                        // afterwards; the next call then clears every other pending callback and
                        // message on the same handler.
                        presenter.mainHandler.removeCallbacks(progressTicker);
                    }
                    presenter.stopPlayback();
                    presenter.mainHandler.removeCallbacksAndMessages(null);
                    ComponentContext componentContext = presenter.componentContext;
                    if (componentContext != null) {
                        // The reward flag is stored before the release message is sent; when no
                        // reward was earned, an "adSkip" event is also dispatched.
                        componentContext.put("reward_available", Boolean.valueOf(presenter.rewarded));
                        if (!presenter.rewarded) {
                            ComponentEventDispatcher eventDispatcher = presenter.componentContext.eventDispatcher;
                            if (eventDispatcher != null) {
                                eventDispatcher.dispatch("adSkip", null);
                            }
                        }
                    }
                    ComponentExecutor executor = presenter.executor;
                    if (executor != null) {
                        // The "release_player" message carries the presenter's scene config so the
                        // receiver can find the player to release.
                        ComponentMessage message = new ComponentMessage();
                        message.eventName = "release_player";
                        JSONObject config = presenter.config;
                        message.params.put("config", config);
                        executor.sendMessage(message);
                    }
                    presenter.trackCloseMetrics("back_press");
                    return true;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent]  handleBackPressed Failed: " + e);
            }
            // False when closing isn't allowed yet or the close sequence throws; with no presenter
            // the method falls through to the default true.
            return false;
        }
        //default close
        return true;
    }
}
