/*
 * Drives a video ad component: it binds click handling on the ad's views, prepares the player by
 * sending messages through the ComponentExecutor, and turns player callbacks into tracking events,
 * event-dispatcher callbacks and executor messages. The constructor picks a container strategy,
 * wires clicks for one of two banner container types and, for BannerVideoContainer2, registers for
 * activity lifecycle callbacks. startPlay is called after construction and branches to a banner
 * path or a fullscreen path; both end in initVideoPlayer, which sends prepare_player with listener
 * objects built around this presenter. The mainHandler, on the main looper, carries the progress
 * and reward-countdown tasks, and the close, not-interested and destroy paths clear it. Shared
 * flags such as paused, muted, rewarded and firstFrameSent carry state from one callback to the
 * next.
 */
package com.vallania.sdk.flow.components.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.AdTypeKey;
import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.banner.BannerDisplayType;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.model.DownloadModel;
import com.vallania.sdk.base.common.endcard.EndCardWebViewComponent;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.pop.DisclaimerPopupWindow;
import com.vallania.sdk.base.common.setting.RewardConfig;
import com.vallania.sdk.base.common.setting.RewardConfigHolder;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.SettingsProvider;
import com.vallania.sdk.base.common.util.ComponentErrorReporter;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.common.video.view.VideoPlayerView;
import com.vallania.sdk.base.common.webview.WebUrlValidator;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.DisclaimerInfo;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoEventType;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.api.ApiProvider;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.VideoPlayerApiProvider;
import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;
import com.vallania.sdk.flow.components.helper.BannerVisibilityHelper;
import com.vallania.sdk.flow.components.helper.ViewClickHelper;
import com.vallania.sdk.flow.components.video.strategy.BannerVideoStrategy;
import com.vallania.sdk.flow.components.video.strategy.ContainerStrategy;
import com.vallania.sdk.flow.components.video.strategy.FullscreenVideoStrategy;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;
import com.vallania.sdk.mobileads.adflow.DefaultAdModel;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackLogger;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdResourceReleaser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives every click bound by bindContainerClicks and bindTemplateClicks, and lifecycle
 * callbacks from the receiver registered in the constructor.
 */
public final class VideoPlayPresenter implements View.OnClickListener, AdActivityLifecycleReceiver.Listener {
	public final VideoAdContainer container;
	public final ComponentContext componentContext;
	public final AdResponse adResponse;
	public final ComponentExecutor executor;
	public final JSONObject config;

	/**
	 * Bound to the main looper, so progressTicker and rewardCheckTask run on the UI thread;
	 * removeCallbacksAndMessages(null) on close, not-interested and destroy stops both tasks at
	 * once.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set by onVideoPaused and cleared by onVideoStart, which uses it to tell a resume apart from
	 * a first start.
	 */
	public boolean paused = false;
	/**
	 * Starts as true; startFullscreenVideo overwrites it from the mute setting and toggleMute
	 * flips it, and the current value goes into the player params and the video_start event.
	 */
	public boolean muted = true;
	public AdActivityLifecycleReceiver lifecycleReceiver;
	public VideoPlayerView videoView;
	/**
	 * Handed to AdActivityLifecycleReceiver so that its callbacks can be tied to this ad instance.
	 */
	public final long lifecycleKey;
	/**
	 * Watched time, reported as watch_duration in the pause, resume, complete, reward and close
	 * events.
	 */
	public long watchDuration;
	public boolean frameReady = false;
	public int videoPosition;
	/**
	 * Video length in whole seconds, rounded up; rewardTime is clamped against it.
	 */
	public int durationSeconds;
	/**
	 * Copied from the response in startPlay; only the value 0 makes the banner start and every
	 * activity resume report the first frame early.
	 */
	public int impStandard = 1;

	public DisclaimerPopupWindow disclaimerPopup;

	/**
	 * Reported as actual_video_duration in the completion progress event.
	 */
	public long videoDuration;
	/**
	 * Guards reportFirstFrame so that first_frame is sent at most once per presenter.
	 */
	public boolean firstFrameSent = false;
	/**
	 * Elapsed-realtime stamp reset on each onVideoStart; onVideoRelease and the resume event
	 * measure from it.
	 */
	public long playStartTime;
	public long pauseStartTime;

	/**
	 * Both tasks are created only in startFullscreenVideo, so on the banner path they stay null
	 * and onVideoStart posts neither.
	 */
	public ProgressTicker progressTicker;
	public RewardCountdownRunnable rewardCheckTask;
	/**
	 * Seconds of play needed for the reward, clamped to durationSeconds when the configured value
	 * is not positive or is longer than the video.
	 */
	public int rewardTime;
	public int countdown;
	/**
	 * Becomes true once the reward is granted; close and not-interested paths store it as
	 * reward_available and dispatch adSkip while it is false.
	 */
	public boolean rewarded;
	/**
	 * Makes trackReward send the reward event once, even when both the countdown and completion
	 * reach it.
	 */
	public boolean rewardTracked;
	/** Closing is allowed: the close countdown has run out. */
	public boolean closeEnabled;
	/**
	 * Volatile so that a write from onDestroyed is seen by code running on other threads.
	 */
	public volatile boolean released;
	/**
	 * Reported as completion_rate in the close event.
	 */
	public float completionRate;

	/**
	 * Throws when no strategy accepts the container, or when the chosen banner container has no
	 * root view; a lifecycle-receiver failure is only logged, so the presenter is still built.
	 */
	public VideoPlayPresenter(VideoAdContainer container,
					   ComponentContext componentContext,
					   AdResponse adResponse,
					   ComponentExecutor executor,
					   JSONObject config,
					   long lifecycleKey) throws Exception {
		this.container = container;
		this.componentContext = componentContext;
		this.adResponse = adResponse;
		this.executor = executor;
		this.config = config;
		this.lifecycleKey = lifecycleKey;

		// Order matters: the fullscreen strategy is tried before the banner strategy, and the
		// first one whose supports() returns true is used.
		List<ContainerStrategy> strategies = new ArrayList<>();
		strategies.add(new FullscreenVideoStrategy(adResponse));
		strategies.add(new BannerVideoStrategy(adResponse, componentContext));

		// pick the first strategy that accepts this container
		ContainerStrategy selectedStrategy = null;
		for (ContainerStrategy strategy : strategies) {
			if (strategy != null && strategy.supports(container)) {
				selectedStrategy = strategy;
				break;
			}
		}

		if (selectedStrategy == null) {
			throw new IllegalArgumentException("No strategy found for container: ".concat(container.getClass().getSimpleName()));
		}
		selectedStrategy.initialize(container);
		try {
			if (container == null) {
				throw new Exception("container is null!");
			}
			// Each of the two banner container types has its own click wiring; any other container
			// is logged but not rejected.
			if(container instanceof BannerVideoContainer){
				BannerVideoContainer bannerVideoContainer = (BannerVideoContainer)(container);
				if (bannerVideoContainer.rootView == null) {
					throw new Exception("rootView is null!");
				}
				bindTemplateClicks(bannerVideoContainer);
			}else if(container instanceof BannerVideoContainer2){
				View rootView= container.getAdView();
				if (rootView == null) {
					throw new Exception("rootView is null!");
				}
				// Binds the disclaimer first, so that its button carries its own listener instead
				// of the presenter's onClick.
				initDisclaimer(rootView, (BannerVideoContainer2)container);

				bindContainerClicks(rootView);
			}else{
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
						"    >> [TemplatePlayComponent] container is invalid!");
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [TemplatePlayComponent] registerControlView Failed: " + e);
			// Rethrown after logging so the caller sees the construction failure.
			throw e;
		}
		// Banner video ads publish their close and CTA views in the shared context under closeView
		// and ctaView, for other components to read.
		if (adResponse != null && container != null && componentContext != null) {
			if (adResponse.isBannerVideoAdType()) {
				componentContext.put("closeView",  container.getCloseView());
				componentContext.put("ctaView",   container.getCtaView());
			}
		}
		try {
			if (container != null) {
				if (container instanceof BannerVideoContainer2) {
					Context context = AppContextProvider.getInstance().getContext();
					if (context != null) {
						// Only BannerVideoContainer2 gets lifecycle callbacks; without them
						// onActivityResumed and onActivityPaused never fire for the other
						// container types.
						lifecycleReceiver = new AdActivityLifecycleReceiver(lifecycleKey, this);
						lifecycleReceiver.register(lifecycleReceiver, context);
					}
				}
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [BannerVideoComponent] registerLifecycleReceiver Failed: " + e);
		}
	}

	/**
	 * Routes close, volume, CTA, video-area and logo taps to onClick; the CTA and video area go
	 * through ViewClickHelper, while the others get a plain listener, and each null view is
	 * skipped.
	 */
	public final void bindContainerClicks(View rootView) {
		if (container != null) {
			if (container.getCloseView() != null) {
				container.getCloseView().setOnClickListener(this);
			}
			if (container.getVolumeView() != null) {
				container.getVolumeView().setOnClickListener(this);
			}
			if (container.getCtaView() != null) {
				ViewClickHelper.setClickListener(container.getCtaView(), this);
			}
			if (container.getVideoContainer() != null) {
				ViewClickHelper.setClickListener(container.getVideoContainer(), this);
			}
			if (container.getLogoView() != null) {
				container.getLogoView().setOnClickListener(this);
			}
		}
	}

	@Override
	public final void onDestroyed() {
		released = true;
		dismissDisclaimerPopup();
		mainHandler.removeCallbacksAndMessages(null);
		ApiProvider videoProvider = ApiRegistry.INSTANCE.getProvider("VideoPlayer");
		if (videoProvider instanceof VideoPlayerApiProvider) {
			((VideoPlayerApiProvider) videoProvider).execute("release", null,
					null, componentContext, false, null);
		}

		if (lifecycleReceiver != null) {
			lifecycleReceiver.unregister(lifecycleReceiver);
			// Clearing the field makes a second onDestroyed skip the unregister call.
			lifecycleReceiver = null;
		}

		// No destroy_web_view message is sent when there is no config to name the target.
		if (executor != null && config != null) {
			ComponentMessage message = new ComponentMessage();
			message.eventName = "destroy_web_view";
			message.params.put("config", config);
			executor.sendMessage(message);
		}
	}

	@Override
	public final void onActivityPaused() {
		// Dismisses the disclaimer popup so that it does not stay attached to an activity that is
		// no longer in front.
		dismissDisclaimerPopup();
	}

	/**
	 * Sends first_frame once; the flag is set only after the message goes out, so if the executor
	 * is null a later call can still send it. Full videos also store the end-card params (null
	 * when there is no usable end card) and the web-view load start time in the context first.
	 */
	public final void reportFirstFrame() {
		try {
			if (!firstFrameSent) {
				if (executor != null) {
					if (componentContext != null && adResponse != null) {
						if (adResponse.isFullVideoType()) {
							componentContext.put("webViewParams", buildEndCardParams());
							componentContext.put("web_view_load_start_time",  Long.valueOf(SystemClock.elapsedRealtime()));
						}
					}

					ComponentMessage message = new ComponentMessage();
					message.eventName = "first_frame";
					message.params.put("config", config);
					executor.sendMessage(message);

					firstFrameSent = true;
				}

			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [TemplatePlayComponent]  firstFrame Failed: " + e);
		}
	}

	/**
	 * Returns null when the response, video response, companion or context is missing, or when the
	 * end-card template URL is empty or fails WebUrlValidator; otherwise it returns the URL,
	 * MRAID, END_CARD display type and an EndCardWebViewComponent listener under fixed keys.
	 */
	public final HashMap buildEndCardParams(){
		// check end card
		if (adResponse == null) {
			return null;
		}

		VideoResponse videoAdResponse = adResponse.getVideoResponse();
		if (videoAdResponse == null) {
			return null;
		}
		Companion companion = videoAdResponse.getCompanion();
		if (companion == null) {
			return null;
		}

		if (componentContext == null) {
			return null;
		}

		String endCardTemplateUrl = companion.getEndCardTemplateUrl();
		if (TextUtils.isEmpty(endCardTemplateUrl)) {
			return null;
		}
		if (!WebUrlValidator.isValid(endCardTemplateUrl)) {
			return null;
		}
		HashMap hashMap = new HashMap();
		hashMap.put("urlParams",endCardTemplateUrl);
		hashMap.put("mraidParams",companion.getEndCardMraid());
		hashMap.put("displayTypeParams",BannerDisplayType.END_CARD);
		hashMap.put("listenerParams",new EndCardWebViewComponent(companion, adResponse, componentContext));
		return hashMap;
	}

	/**
	 * Forwards the ad-choices tap to the executor as ad_choice_click; failures are logged.
	 */
	public final void onAdChoiceClick() {
		try {
			if (executor != null) {
				ComponentMessage message = new ComponentMessage();
				message.eventName = "ad_choice_click";
				message.params.put("config", config);
				executor.sendMessage(message);
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] handleAdvertisersChoicesClick Failed: " + e);
		}
	}

	/**
	 * Handles the not-interested close: it counts a skip if the video has not completed, releases
	 * banner resources for banner ads, stops the handler tasks, settles reward state for reward
	 * ads only, then sends close and release_player before trackCloseMetrics finishes the
	 * executor.
	 */
	public final void onNotInterestedClick(){
		try {
			if (videoView != null && !videoView.completed) {
				AdResourceReleaser.releaseOnSkip(componentContext);
			}
			if (adResponse != null && adResponse.isBannerVideoAdType()) {
				AdResourceReleaser.releaseBanner(componentContext);
			}
			if (progressTicker != null) {
				mainHandler.removeCallbacks(progressTicker);
			}
			// Clears every queued task on mainHandler, including the reward countdown, so no
			// reward can be granted after the close.
			mainHandler.removeCallbacksAndMessages(null);
			// Unlike onAdCloseClick, reward_available and adSkip are handled only for reward-type
			// ads here.
			if (componentContext != null && adResponse != null && adResponse.isRewardAdType()) {
				componentContext.put("reward_available", Boolean.valueOf(rewarded));
				if (!rewarded){
					ComponentEventDispatcher eventDispatcher = componentContext.eventDispatcher;
					if (eventDispatcher != null) {
						eventDispatcher.dispatch("adSkip", null);
					}
				}
			}
			if (executor != null) {
				ComponentMessage eventMessage = new ComponentMessage();
				eventMessage.eventName = "video_event";
				eventMessage.params.put("config", config);
				eventMessage.params.put("video_event", VideoEventType.close);
				executor.sendMessage(eventMessage);
				ComponentMessage releaseMessage = new ComponentMessage();
				releaseMessage.eventName = "release_player";
				releaseMessage.params.put("config", config);
				executor.sendMessage(releaseMessage);
			}
			trackCloseMetrics("button_click");
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] handleCloseClick Failed: " + e);
		}

	}

	/**
	 * Same close sequence as onNotInterestedClick, except that it also dismisses the disclaimer
	 * popup, does not release banner resources, and writes reward_available and may dispatch
	 * adSkip for any ad type; it has no try block, so exceptions reach onClick's handler.
	 */
	public final void onAdCloseClick(){
		if (videoView != null && !videoView.completed) {
			AdResourceReleaser.releaseOnSkip(componentContext);
		}
		dismissDisclaimerPopup();
		if (progressTicker != null) {
			mainHandler.removeCallbacks(progressTicker);
		}
		mainHandler.removeCallbacksAndMessages(null);
		if (componentContext != null) {
			componentContext.put("reward_available", Boolean.valueOf(rewarded));
			if (!rewarded){
				ComponentEventDispatcher eventDispatcher = componentContext.eventDispatcher;
				if (eventDispatcher != null) {
					eventDispatcher.dispatch("adSkip", null);
				}
			}
		}
		if (executor != null) {
			ComponentMessage eventMessage = new ComponentMessage();
			eventMessage.eventName = "video_event";
			eventMessage.params.put("config", config);
			eventMessage.params.put("video_event", VideoEventType.close);
			executor.sendMessage(eventMessage);
			ComponentMessage releaseMessage = new ComponentMessage();
			releaseMessage.eventName = "release_player";
			releaseMessage.params.put("config", config);
			executor.sendMessage(releaseMessage);
		}
		trackCloseMetrics("button_click");

	}

	/**
	 * Example: muted true, one tap gives muted false, so is_muted=false is tracked, the container
	 * shows unmuted and video_mute carries the unmute event. If any step throws, muted is forced
	 * back to true, and the final value is then pushed to the om_sdk provider when the context
	 * holds one.
	 */
	public final void toggleMute() {
		try {
			muted = !muted;
			TrackManager.getInstance()
					.track(new TrackEvent(componentContext, "m_sound_click")
							.putParam("is_muted", Boolean.valueOf(muted)));
			container.setMuted(muted);

			if (executor != null) {
				ComponentMessage message = new ComponentMessage();
				message.eventName = "video_mute";
				message.params.put("config", config);
				message.params.put("isMute", Boolean.valueOf(muted));
				message.params.put("video_event", muted ? VideoEventType.mute : VideoEventType.unmute);
				executor.sendMessage(message);
			}
		} catch (Exception e) {
			this.muted = true;
		}
		boolean isMuted = muted;
		if (componentContext != null) {
			try {
				OMSDKApiProvider omProvider = (OMSDKApiProvider) componentContext.get("om_sdk");
				if (omProvider != null) {
					omProvider.execute("setMuteState", Boolean.valueOf(isMuted), null, null, true, null);
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * For reward ads completion grants the reward; the progress event is then fixed at 100,
	 * reward_available is rewritten with the current flag for every ad type, and the complete
	 * event is sent before the executor is finished.
	 */
	public final void onVideoComplete() {
		if (adResponse != null && adResponse.isRewardAdType()) {
			// The countdown may already have paid the reward; adReward goes out once.
			boolean alreadyRewarded = rewarded;
			rewarded = true;
			if (componentContext != null) {
				componentContext.put("reward_available", Boolean.TRUE);
				ComponentEventDispatcher eventDispatcher = componentContext.eventDispatcher;
				if (eventDispatcher != null && !alreadyRewarded) {
					eventDispatcher.dispatch("adReward", null);
				}
			}
			// trackReward checks rewardTracked itself, so a reward already tracked by the
			// countdown is not tracked again.
			trackReward();
		}
		TrackManager.getInstance().track(new TrackEvent(componentContext,
								"video_progress")
						.putParam("progress", Integer.valueOf(100))
						.putExtra("actual_video_duration", Long.valueOf(videoDuration))
						.putExtra("watch_duration", Long.valueOf(watchDuration))
		);
		if (componentContext != null) {
			componentContext.put("reward_available", Boolean.valueOf(rewarded));
			ComponentEventDispatcher eventDispatcher = componentContext.eventDispatcher;
			if (eventDispatcher != null) {
				eventDispatcher.dispatch("onVideoComplete", null);
			}
		}
		if (executor != null) {
			ComponentMessage message = new ComponentMessage();
			message.eventName = "video_event";
			message.params.put("config", config);
			message.params.put("video_event", VideoEventType.complete);
			executor.sendMessage(message);
			executor.finish();
		}

	}

	/**
	 * The pause time stored here lets onVideoStart compute the pause length on resume; the
	 * resource releaser is told about the pause only while the video has not completed.
	 */
	public final void onVideoPaused(){
		pauseStartTime = SystemClock.elapsedRealtime();
		paused = true;
		TrackManager.getInstance().track(new TrackEvent(componentContext, "video_pause")
				.putExtra("watch_duration", Long.valueOf(watchDuration))
		);
		if (executor != null) {
			ComponentMessage message = new ComponentMessage();
			message.eventName = "video_event";
			message.params.put("config", config);
			message.params.put("video_event", VideoEventType.pause);
			executor.sendMessage(message);
		}
		if (videoView != null && !videoView.completed) {
			AdResourceReleaser.setPaused(componentContext, true);
		}
	}

	/**
	 * Sends release_player and tracks when the video disappeared and how long it played since the
	 * last onVideoStart; failures are only logged.
	 */
	public final void onVideoRelease() {
		try {
			if (executor != null) {
				ComponentMessage message = new ComponentMessage();
				message.eventName = "release_player";
				message.params.put("config", config);
				executor.sendMessage(message);
			}
			TrackManager.getInstance()
					.track(new TrackEvent(componentContext, "2000146")
							.putParam("video_disappear_time", Long.valueOf(System.currentTimeMillis()))
							.putParam("video_duration", Long.valueOf(SystemClock.elapsedRealtime() - playStartTime))
					);
		} catch (Exception e) {

			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] handleVideoRelease Failed: " + e);
		}
	}

	@Override
	public final void onClick(View view) {
		try {
			int vid = view.getId();

			// The banner close records banner_first_close before asking the container to close; a
			// tracking failure does not stop the close.
			if (vid == R.id.banner_close) {
				try {
					TrackEvent closeEvent = new TrackEvent(adResponse, componentContext, "banner_first_close");
					TrackManager.getInstance().track(closeEvent);
				} catch (Exception e) {
					VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
							"    >> [BannerVideoComponent] trackBannerContainerCreateSuccess Failed: " + e);
				}
				if (container != null) {
					container.closeBanner();
				}
			}else if(vid == R.id.tv_close_not_interested){
				if (container != null) {
					container.closeNotInterested();
				}
				onNotInterestedClick();
			}else if (vid == R.id.banner_card_view) {
				onVideoClickTracked();
				trackClick("template_click");
			} else if (vid == R.id.banner_video_container) {
				onVideoClickTracked();

				TrackManager.getInstance()
						.track(new TrackEvent(componentContext
								, "click_player")
										.putParam("x", Float.valueOf(0f))
										.putParam("y", Float.valueOf(0f))
								);
				trackClick("template_click");
				AdResourceReleaser.onVideoClick(componentContext);
			}else if(vid == R.id.banner_right_top_logo){
				trackClick("maticoo_choice_click");
			}else if (vid == R.id.rela_main) {
				onVideoClickTracked();
				trackClick("template_click");
			}else if (vid == R.id.banner_advertisers_choices) {
				onAdChoiceClick();
			}else if(vid == R.id.iv_close_reason_back){
				if (container instanceof BannerVideoContainer) {
					if (((BannerVideoContainer) container).closeReasonView != null) {
						((BannerVideoContainer) container).closeReasonView.setVisibility(View.GONE);
					}
					if (((BannerVideoContainer) container).bannerClosedView != null) {
						((BannerVideoContainer) container).bannerClosedView.setVisibility(View.GONE);
					}
				}
			}else if(vid == R.id.banner_ad_label){
				onVideoClickTracked();
				trackClick("template_click");
			}else if(vid == R.id.ad_close){
				onAdCloseClick();
			}else if (vid == R.id.volume_fra) {
				toggleMute();
			}else if(vid == R.id.card_view){
				onVideoClickTracked();
				trackClick("template_click");
			}else if(vid == R.id.container_video_view){
				onVideoClickTracked();
				TrackManager.getInstance()
						.track(new TrackEvent(componentContext, "click_player")
								.putParam("x", Float.valueOf(0f))
								.putParam("y", Float.valueOf(0f))
						);
				trackClick("template_click");
				AdResourceReleaser.onVideoClick(componentContext);
			}else if(vid == R.id.vallania_icon){
				trackClick("maticoo_choice_click");
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] onViewClick Failed: " + e);
		}

	}

	/**
	 * Runs on every start and resume. The pause length is the new playStartTime minus
	 * pauseStartTime: paused at 10,000 ms and resumed at 13,500 ms gives 3,500.
	 */
	public final void onVideoStart() {
		this.playStartTime = SystemClock.elapsedRealtime();
		// Banner ads register the whole ad view with the resource releaser, while other ads
		// register only the video container.
		if (container != null) {
			if (adResponse != null && adResponse.isBannerVideoAdType()) {
				AdResourceReleaser.registerAdView(componentContext, container.getAdView());
			} else {
				AdResourceReleaser.registerAdView(componentContext, container.getVideoContainer());
			}
		}
		// The duration update and video_start event happen only on a fresh start; a resume skips
		// them.
		if (!paused) {
			long duration;
			if (videoView != null) {
				duration = videoView.getDuration();
			} else {
				duration = 0L;
			}
			// Rounds up to whole seconds: 15,200 ms gives 16. When the seconds change, rewardTime
			// is clamped, so a 30 s reward on a 16 s video becomes 16; this clamp does not check
			// the ad type.
			int seconds = (int) Math.ceil(duration / 1000.0);
			if (seconds != durationSeconds) {
				durationSeconds = seconds;
				if (adResponse != null && (adResponse.getRewardTime() <= 0 || adResponse.getRewardTime() > durationSeconds)) {
					rewardTime = durationSeconds;
				}
			}
			TrackManager trackManager = TrackManager.getInstance();
			TrackEvent startEvent = new TrackEvent(componentContext, "video_start")
					.putExtra("actual_video_duration", duration).putParam("is_muted", muted);
			// The orientation falls back to 1 when there is no response.
			trackManager.track(startEvent.putExtra("orientation", Integer.valueOf(adResponse == null ? 1 : adResponse.getOrt())));
		}
		if (paused) {
			paused = false;
			TrackManager.getInstance()
					.track(new TrackEvent(componentContext, "video_resume")
							.putExtra("watch_duration", Long.valueOf(watchDuration))
							.putExtra("pause_duration", Long.valueOf(this.playStartTime - pauseStartTime)));
			AdResourceReleaser.setPaused(componentContext, false);
			if (executor != null) {
				ComponentMessage message = new ComponentMessage();
				message.eventName = "video_event";
				message.params.put("config", config);
				message.params.put("video_event", VideoEventType.resume);
				executor.sendMessage(message);
			}
		}
		// A start event is sent on every call, including after a resume event.
		if (executor != null) {
			ComponentMessage message = new ComponentMessage();
			message.eventName = "video_event";
			message.params.put("config", config);
			message.params.put("video_event", VideoEventType.start);
			executor.sendMessage(message);
		}
		// Removing before posting keeps a single copy of each task queued when start fires again
		// after a pause.
		if (progressTicker != null) {
			mainHandler.removeCallbacks(progressTicker);
			mainHandler.post(progressTicker);
		}
		if (adResponse != null && adResponse.isRewardAdType()) {
			if (rewardCheckTask != null) {
				mainHandler.removeCallbacks(rewardCheckTask);
				mainHandler.post(rewardCheckTask);
			}
		}
	}

	/**
	 * Stops the video for a close: a skip if it had not ended, and the close video event.
	 */
	public final void stopPlayback() {
		if (videoView != null && !videoView.completed) {
			AdResourceReleaser.releaseOnSkip(componentContext);
		}
		dismissDisclaimerPopup();
		if (executor != null) {
			ComponentMessage eventMessage = new ComponentMessage();
			eventMessage.eventName = "video_event";
			eventMessage.params.put("config", config);
			eventMessage.params.put("video_event", VideoEventType.close);
			executor.sendMessage(eventMessage);
		}
	}

	/** The reward countdown has run out. */
	public final void onRewardEarned() {
		// trackReward ignores this call if the reward was already tracked.
		trackReward();
	}

	/**
	 * Exceptions from dismiss are swallowed because this runs on close, pause and destroy paths
	 * that must carry on.
	 */
	public final void dismissDisclaimerPopup() {
		try {
			if (disclaimerPopup != null) {
				disclaimerPopup.dismiss();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Acts only for BannerVideoContainer2: it shows the close button and finishes the hosting
	 * activity unless that activity is already finishing.
	 */
	public final void showCloseButtonAndFinishActivity() {
		try {
			if (container != null && container instanceof BannerVideoContainer2) {
				container.showCloseButton();
				Activity activity = ((BannerVideoContainer2) container).activity;
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [BannerVideoContainer] showCloseButtonAndFinishActivity Failed: " + e);
		}
	}

	/**
	 * Entry point after construction. A missing context is reported and a missing response is
	 * reported as internal error 30106, both without playing; otherwise impStandard is copied and
	 * banner ads take the banner path while all others take the fullscreen path. Other exceptions
	 * are logged and rethrown.
	 */
	public final void startPlay() {
		try {
			if (componentContext == null) {
				TrackLogger.reportMissingContext("VideoPlayPresenter");
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
						"    >> [VideoPlayPresenter] component context is null, return!");
				return;
			}
			VallaniaLog.logDuration(59);
			if (adResponse == null) {
				ComponentErrorReporter.report(componentContext, ComponentError.createCustomInternalMsg(30106, "adResponse is null"));
				return;
			}
			impStandard = adResponse.getImpStandard();
			if (adResponse.isBannerVideoAdType()) {
				startBannerVideo();
				return;
			}
			VallaniaLog.logDuration(60);
			startFullscreenVideo();
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to start play", e);
			throw e;
		}
	}

	/**
	 * A missing loadStartTime in the context throws inside the try, so only the view_visible event
	 * is lost and playback still starts.
	 */
	public final void startBannerVideo() {
		try {
			long loadStartTime = componentContext != null ? ((Long) componentContext.get("loadStartTime")).longValue() : 0L;
			SettingsProvider settings = SettingsHolder.INSTANCE;
			double visibilityThreshold = settings.getSettings().visibilityThreshold;
			long visibilityDuration = settings.getSettings().visibilityDuration;
			// view_visible reports the time since loadStartTime along with the configured
			// visibility threshold and duration.
			TrackManager.getInstance()
					.track(new TrackEvent(componentContext, "view_visible")
							.putParam("duration", Long.valueOf(SystemClock.elapsedRealtime() - loadStartTime))
							.putExtra("visibility_threshold", Double.valueOf(visibilityThreshold))
							.putExtra("visibility_duration", Long.valueOf(visibilityDuration)));
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] tracVisibleMetrics Failed: " + e);
		}
		// With impStandard 0 the impression counts at start, so first_frame is reported before the
		// player has even been prepared.
		if (impStandard == 0 && executor != null) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onFirstFrame!");
			reportFirstFrame();
			trackImpStandard(impStandard);
		}
		initVideoPlayer();
		// Visibility tracking starts after the prepare request has been sent.
		BannerVisibilityHelper.startTracking(componentContext, container, mainHandler);
	}

	/**
	 * Sets the mute state, orientation and timing values from the event dispatcher and the
	 * response, then prepares the player and creates the ticker and reward tasks. Mute settings: 0
	 * or a missing dispatcher gives muted, 1 gives unmuted, and any other value such as 2 gives
	 * muted.
	 */
	public final void startFullscreenVideo() {
		int muteSetting;
		try {
			if (componentContext != null) {
				ComponentEventDispatcher eventDispatcher = componentContext.eventDispatcher;
				muteSetting = eventDispatcher != null ? eventDispatcher.muteSetting : 0;
			} else {
				muteSetting = 0;
			}
		} catch (Exception e) {
			muteSetting = 0;
		}
		// muted unless the setting is 1
		if (muteSetting == 0) {
			muted = true;
		} else {
			muted = muteSetting != 1;
		}
		if (container != null) {
			// Orientation is applied only for containers that support it and only when a response
			// is present.
			if (container.supportsOrientation()) {
				if (adResponse != null) {
					container.setOrientation(adResponse.getOrt());
				}
			}
			container.setMuted(muted);
		}
		if (adResponse != null) {
			countdown = adResponse.getCountdown();
			rewardTime = adResponse.getRewardTime();
			durationSeconds = adResponse.getVideoDuration();
			// For reward ads a reward time of 0 or one longer than the video falls back to the
			// video length: rewardTime 0 and a 20 s video give 20.
			if (adResponse.isRewardAdType() && (adResponse.getRewardTime() <= 0 || adResponse.getRewardTime() > durationSeconds)) {
				rewardTime = durationSeconds;
			}
		}
		VallaniaLog.logDuration(61);
		initVideoPlayer();
		VallaniaLog.logDuration(62);
		// These objects exist only from here on; onVideoStart posts them only when they are
		// non-null.
		progressTicker = new ProgressTicker(this);
		rewardCheckTask = new RewardCountdownRunnable(this);
	}

	/**
	 * Reports the ad load, sends ad_choice_view_track when the first icon has a view-tracking URL,
	 * then builds the player params and sends them in prepare_player. The listeners in the params
	 * each wrap this presenter, so player events come back to it.
	 */
	public final void initVideoPlayer() {
		TrackingApiProvider.callApi(componentContext, "trackAdLoad");
		try {
			if (adResponse != null) {
				VideoResponse videoAdResponse = adResponse.getVideoResponse();
				if (videoAdResponse != null && videoAdResponse.getIcon() != null) {
					Icon[] icons = videoAdResponse.getIcon();
					if (icons != null && icons.length > 0) {
						Icon icon = icons[0];
						if (icon != null && !TextUtils.isEmpty(icon.getViewTracking())) {
							if (executor != null) {
								ComponentMessage message = new ComponentMessage();
								message.eventName = "ad_choice_view_track";
								message.params.put("config", config);
								executor.sendMessage(message);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] trackingViewTrack Failed: " + e);
		}
		VallaniaLog.logDuration(64);
		try {
			HashMap playerParams = new HashMap();
			if (container != null) {
				playerParams.put("containerView", container.getVideoContainer());
			}
			VallaniaLog.logDuration(65);
			playerParams.put("isMute", muted);
			playerParams.put("progressListener", new VideoProgressListener(this));
			playerParams.put("stateChangeListener", new VideoStateChangeListener(this));
			playerParams.put("errorListener", new VideoErrorListener(this));
			playerParams.put("firstFrameListener", new FirstFrameListener(this));
			if (adResponse != null && adResponse.isBannerVideoAdType()) {
				// Banner ads ask for surfaceType 0 and all other ads for 1.
				playerParams.put("surfaceType", 0);
			} else {
				playerParams.put("surfaceType", 1);
			}
			// video_prepare is tracked before the prepare request is sent, even if no executor is
			// present to send it.
			trackVideoPrepare(adResponse);
			if (executor != null) {
				ComponentMessage message = new ComponentMessage();
				message.eventName = "prepare_player";
				message.params.put("config", config);
				message.params.put("playerParams", playerParams);
				executor.sendMessage(message);
			}
			VallaniaLog.logDuration(69);
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] initVideoPlayer Failed: " + e);
		}
	}

	/**
	 * Dispatches adClick and records click_start with the wall-clock time; it does nothing without
	 * a context, and failures are logged.
	 */
	public final void onVideoClickTracked() {
		try {
			if (componentContext != null) {
				ComponentEventDispatcher eventDispatcher = componentContext.eventDispatcher;
				if (eventDispatcher != null) {
					eventDispatcher.dispatch("adClick", null);
				}
				TrackManager.getInstance()
						.track(new TrackEvent(componentContext, "click_start")
								.putParam("click_start_time", Long.valueOf(System.currentTimeMillis())));
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] Failed send ad click: " + e);
		}
	}

	/**
	 * Runs once per presenter because rewardTracked is set before any work. When the placement id
	 * is empty, a reward event without reward details is sent; otherwise the reward id, name and
	 * amount come from RewardConfigHolder for the ad type and placement. A null context or model
	 * cast failure is caught and logged.
	 */
	public final void trackReward() {
		try {
			if (!rewardTracked) {
				rewardTracked = true;
				DefaultAdModel adModel = (DefaultAdModel) componentContext.get("default_ad_model");
				String placementId = "";
				AdTypeKey adType;
				if (adModel != null) {
					placementId = adModel.getPlacementId();
					adType = AdTypeKey.fromValue(adModel.adType);
				} else {
					adType = null;
				}
				// An absent model leaves placementId empty, so the shorter event is sent.
				if (TextUtils.isEmpty(placementId)) {
					TrackManager.getInstance()
							.track(new TrackEvent(componentContext, "reward")
									.putExtra("watch_duration", Long.valueOf(watchDuration))
									.putExtra("reward_time", Integer.valueOf(adResponse.getRewardTime())));
					return;
				}
				TrackManager trackManager = TrackManager.getInstance();
				TrackEvent rewardEvent = new TrackEvent(componentContext, "reward").putExtra("watch_duration", watchDuration)
						.putExtra("reward_time", adResponse.getRewardTime());
				RewardConfig rewardConfig = RewardConfigHolder.INSTANCE;
				trackManager.track(rewardEvent.putParam("reward_id", rewardConfig.getRewardInfo(adType, placementId).rewardId)
						.putParam("reward_name", rewardConfig.getRewardInfo(adType, placementId).rewardName)
						.putParam("reward_amount", Integer.valueOf(rewardConfig.getRewardInfo(adType, placementId).rewardAmount)));
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] trackReward Failed: " + e);
		}
	}

	/**
	 * The choice-click event goes out without a result callback; every other click event carries a
	 * ClickTrackingListener built on this presenter.
	 */
	public final void trackClick(String eventName) {
		try {
			if (eventName.equals("maticoo_choice_click")) {
				if (executor != null) {
					ComponentMessage message = new ComponentMessage();
					message.eventName = eventName;
					message.params.put("config", config);
					executor.sendMessage(message);
				}
			} else {
				if (executor != null) {
					ComponentMessage message = new ComponentMessage();
					message.eventName = eventName;
					message.params.put("config", config);
					message.resultCallback = new ClickTrackingListener(this);
					executor.sendMessage(message);
				}
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] trackingClick Failed: " + e);
		}
	}

	/**
	 * Routes each present view of the BannerVideoContainer template to onClick; the video area and
	 * card view go through ViewClickHelper, the others get a plain listener.
	 */
	public final void bindTemplateClicks(BannerVideoContainer bannerVideoContainer) {
		if (bannerVideoContainer != null) {
			if (bannerVideoContainer.notInterestedText != null) {
				bannerVideoContainer.notInterestedText.setOnClickListener(this);
			}
			if (bannerVideoContainer.adChoicesView != null) {
				bannerVideoContainer.adChoicesView.setOnClickListener(this);
			}
			if (bannerVideoContainer.rootView != null) {
				bannerVideoContainer.rootView.setOnClickListener(this);
			}
			if (bannerVideoContainer.bannerVideoContainer != null) {
				ViewClickHelper.setClickListener(bannerVideoContainer.bannerVideoContainer, this);
			}
			if (bannerVideoContainer.closeButton != null) {
				bannerVideoContainer.closeButton.setOnClickListener(this);
			}
			if (bannerVideoContainer.bannerClosedView != null) {
				bannerVideoContainer.bannerClosedView.setOnClickListener(this);
			}
			if (bannerVideoContainer.rightTopLogo != null) {
				bannerVideoContainer.rightTopLogo.setOnClickListener(this);
			}
			if (bannerVideoContainer.adLabelView != null) {
				bannerVideoContainer.adLabelView.setOnClickListener(this);
			}
			if (bannerVideoContainer.cardView != null) {
				ViewClickHelper.setClickListener(bannerVideoContainer.cardView, this);
			}
			if (bannerVideoContainer.closeReasonBack != null) {
				bannerVideoContainer.closeReasonBack.setOnClickListener(this);
			}
		}
	}

	/**
	 * Acts as a toggle: a second tap dismisses a showing popup, otherwise a new popup is built
	 * from the response's disclaimer and shown anchored at the tapped view. Errors while showing
	 * are swallowed.
	 */
	public final void toggleDisclaimerPopup(View view) {
		Context context = view.getContext();
		DisclaimerInfo disclaimer = adResponse.getDisclaimer();
		try {
			if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
				disclaimerPopup.dismiss();
				return;
			}
			disclaimerPopup = new DisclaimerPopupWindow(context, disclaimer);
			disclaimerPopup.show(view);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The video type comes from the cached download entry for the media file, and is empty when
	 * the file is not cached.
	 */
	public final void trackVideoPrepare(AdResponse response) {
		if (response != null) {
			try {
				DownloadModel cachedFile = FileCache.getDownloadModel(response.getMediaFile());
				String videoType = cachedFile != null ? cachedFile.fileType : "";
				TrackManager.getInstance()
						.track(new TrackEvent(componentContext, "video_prepare")
								.putParam("video_url", response.getMediaFile())
								.putExtra("video_type", videoType));
			} catch (Exception e) {
				VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
						"    >> [VideoPlayPresenter] trackVideoPrepare Failed: " + e);
			}
		}
	}

	/**
	 * Records which impression standard was used; failures are only logged.
	 */
	public final void trackImpStandard(int standard) {
		try {
			TrackManager.getInstance()
					.track(new TrackEvent(componentContext, "imp_standard")
							.putExtra("imp_standard", Integer.valueOf(standard)));
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] trackImpStandard Failed: " + e);
		}
	}

	/**
	 * Finishes the executor before tracking the close, so close metrics are recorded even when no
	 * executor was set; they carry the close type, reward flag, watch time and completion rate.
	 */
	public final void trackCloseMetrics(String closeType) {
		try {
			if (executor != null) {
				executor.finish();
			}
			TrackManager.getInstance()
					.track(new TrackEvent(componentContext, "close")
							.putParam("close_type", closeType)
							.putParam("is_rewarded", Boolean.valueOf(rewarded))
							.putExtra("watch_duration", Long.valueOf(watchDuration))
							.putExtra("completion_rate", Float.valueOf(completionRate)));
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> [VideoPlayPresenter] trackCloseMetrics Failed: " + e);
		}
	}

	/**
	 * Only interstitial or reward videos that have a disclaimer get one. The disclaimer text is
	 * bound with a color chosen by orientation (2 uses -1, others the parsed hex), and the menu
	 * button is shown and toggles the popup.
	 */
	public final void initDisclaimer(View view, BannerVideoContainer2 videoContainer) {
		try {
			if (adResponse != null && (adResponse.isInterstitialVideoType() || adResponse.isRewardAdType())
					&& adResponse.getDisclaimer() != null) {
				View disclaimerButton = videoContainer.disclaimerMenu;
				DisclaimerView disclaimerView = videoContainer.disclaimerLayout;
				if (disclaimerView != null) {
					int textColor = adResponse.getOrt() == 2 ? -1 : Color.parseColor("#8C8C8C");
					String content = adResponse.getDisclaimer().content;
					disclaimerView.bindDisclaimer(view, adResponse.getDisclaimer().title, content, textColor);
				}
				if (disclaimerButton != null) {
					disclaimerButton.setVisibility(View.VISIBLE);
					// This listener replaces the presenter's onClick for the menu button, so its
					// taps never reach the id switch.
					disclaimerButton.setOnClickListener(this::toggleDisclaimerPopup);
				}
			}
		} catch (Exception e) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
					"    >> initDisclaimer Failed: " + e);
		}
	}

	@Override
	public final void onActivityResumed() {
		if (impStandard == 0 && executor != null) {
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onActivityResumed!");
			reportFirstFrame();
			trackImpStandard(impStandard);
		}
	}

	@Override
	public final void onActivityCreated() {
	}

	@Override
	public final void onActivityStarted() {
	}

	@Override
	public final void onActivityStopped() {
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
	}
}
