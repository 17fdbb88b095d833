/*
 * Builds an end card inside the ad activity's container from the ad response. It fills in the
 * title, description, CTA text and icon, then runs a one-second countdown on the main looper that
 * reveals the close button when it ends. start wires everything together: it reads the activity,
 * ad response and broadcast id from the shared component context, registers this component as the
 * activity's lifecycle listener and a broadcast receiver, and fires the show and impression
 * tracking. Clicks go through onClick to ad-click dispatch, to tracking messages sent to the
 * executor, or to close reporting. Each close path calls releaseResources to stop the countdown
 * before asking the executor to finish.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;
import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;
import static com.vallania.sdk.base.common.logging.VallaniaLog.log;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.model.api.ClickEvent;
import com.vallania.sdk.base.common.pop.DisclaimerPopupWindow;
import com.vallania.sdk.base.common.setting.AdEventHandler;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.DisclaimerInfo;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.callback.ImageLoadCallback;
import com.vallania.sdk.flow.components.helper.ViewClickHelper;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;
import com.vallania.sdk.flow.model.EventListener;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdResourceReleaser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered under the scene key endcard2_display, it is both the click listener for its own views
 * and the listener for lifecycle broadcasts from the ad activity.
 */
@SceneComponent("endcard2_display")
public class EndCardComponent2 extends BaseViewComponent implements View.OnClickListener, AdActivityLifecycleReceiver.Listener {
    /**
     * Holds the same object as the inherited componentConfig; this copy is attached to every
     * tracking message sent from trackClick.
     */
    public JSONObject config;
    public ComponentExecutor listener;
    public ComponentContext flowContext;
    /**
     * Main-looper handler that drives the countdown; releaseResources sets it to null, after which
     * the countdown task no longer reschedules itself.
     */
    public Handler handler;
    public Runnable countdownTask;
    public AdActivity activity;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public View closeView;
    /**
     * Becomes true only when the countdown drops below zero; until then back presses are ignored.
     */
    public boolean countdownFinished = false;
    public DisclaimerPopupWindow disclaimerPopup;
    /**
     * Seconds left before the close button appears, seeded from the ad response and decremented
     * once per tick.
     */
    public int countdown;
    /**
     * Stays -1 until start reads broadcast_id from the context; the lifecycle receiver is created
     * with this id.
     */
    public long broadcastId = -1;

    /**
     * The lifecycle hooks from here through onConfigurationChanged do nothing for this card; its
     * behavior lives in back press and the two destroy callbacks.
     */
    @Override
    public final void onStart() {

    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }


    @Override
    public final void onStop() {

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Closes only after the countdown has finished: it stops the handler, tracks a back_press
     * close and asks the executor to finish. It returns false in every case, including when it
     * closes.
     */
    @Override
    public final boolean onBackPressed() {
        try {
            if (countdownFinished) {
                releaseResources();
                reportClose("back_press");
                listener.finish();
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] handleBackPressed Failed: ", e));
        }
        return false;
    }

    /**
     * Releases the handler only when the activity is actually finishing, but dismisses an open
     * disclaimer popup on every call; errors while dismissing are swallowed.
     */
    @Override
    public final void onDestroyed() {
        if (activity != null && activity.isFinishing()) {
            releaseResources();
        }
        try {
            if (disclaimerPopup != null) {
                disclaimerPopup.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the countdown task first, then every other pending callback and message on the
     * handler, so no delayed tick runs after teardown; repeat calls only log, because the handler
     * is already null.
     */
    public final void releaseResources() {
        if (handler != null) {
            if (countdownTask != null) {
                handler.removeCallbacks(countdownTask);
                countdownTask = null;
            }
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        log(CUSTOM, "    >> [EndCardComponent2] releaseSource end!");
    }

    /**
     * Any exception here is logged, stops the countdown and reports failure code 30102 to the
     * executor. This includes a missing activity or a missing broadcast_id, where a null is
     * unboxed into long. When show_ad is absent, the container is still cleared but nothing is
     * added.
     */
    @Override
    public final void start(ComponentContext context, ComponentExecutor listener, JSONObject config) {
        try {
            log(CUSTOM, "    >> [EndCardComponent2] start");
            this.componentConfig = config;
            this.config = config;
            this.flowContext = context;
            this.listener = listener;

            // A fresh handler on the main looper; the countdown task and its view updates run on
            // it.
            this.handler = new Handler(Looper.getMainLooper());

            this.activity = (AdActivity) context.get("activity");
            if (this.activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            activity.lifecycleListener = this;
            this.broadcastId = (long) context.get("broadcast_id");
            // The receiver is created and registered only once per component instance, so a second
            // start reuses it; onDestroy unregisters it and clears the field.
            if (lifecycleReceiver == null) {
                lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                lifecycleReceiver.register(lifecycleReceiver, activity.getApplicationContext());
            }
            ViewGroup container = activity.container;
            // Clears whatever an earlier component left in the container before the end card is
            // added.
            container.removeAllViews();

            View adView = null;
            if (adResponse != null) {
                int ort = adResponse.getOrt();
                countdown = adResponse.getCountdown();
                // An ort of 2 picks the land_scape layout; 1 and any other value fall back to the
                // default end-card layout.
                switch (ort) {
                    case 2: {
                        adView = activity.getLayoutInflater().inflate(R.layout.activity_zm_end_card2_land_scape, null);
                        break;
                    }
                    case 1: {
                        adView = activity.getLayoutInflater().inflate(R.layout.activity_zm_end_card2, null);
                        break;
                    }

                    default:
                        adView = activity.getLayoutInflater().inflate(R.layout.activity_zm_end_card2, null);
                        break;
                }
                container.addView(adView);

                initDisclaimer(adResponse, adView);
                try {
                    // The endCardShown flag on the activity keeps onEndCardShow from being
                    // dispatched more than once per activity, even if start runs again; the
                    // impression call below has no such guard.
                    if (!activity.endCardShown) {
                        flowContext.put("endcard_type", 2);
                        flowContext.eventDispatcher.dispatch("onEndCardShow", null);
                        activity.endCardShown = true;
                    }
                } catch (Exception e) {
                    log(CUSTOM, "    >> [EndCardComponent] Failed send show endcard: " + e);
                }
                TrackingApiProvider.callApi(context, "trackEndCardImpression");
                try {
                    View moreOfferView = adView.findViewById(R.id.ed_ad_icon);
                    if (moreOfferView != null) {
                        moreOfferView.setOnClickListener(this);
                    }
                    // Kept in a field so the countdown task can reveal it later.
                    closeView = adView.findViewById(R.id.ad_close);
                    if (closeView != null) {
                        closeView.setOnClickListener(this);
                    }
                } catch (Exception e) {
                    log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] registerControlView Failed: ", e));
                }

                // Ticks once per second; when the countdown runs out the close button is shown
                countdownTask = new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: with a countdown of 3, the immediate first run makes it
                        // 2, and ticks at one, two and three seconds make it 1, 0 and -1. The
                        // close button therefore shows after about three seconds; a countdown of 0
                        // shows it at once.
                        if (--countdown < 0) {
                            countdownFinished = true;
                            if (closeView != null) {
                                closeView.setVisibility(View.VISIBLE);
                            }
                            // These null checks matter because releaseResources clears the
                            // handler; after that a tick neither reschedules nor fails.
                            if (handler != null) {
                                handler.removeCallbacks(this);
                            }
                            return;
                        }
                        if (handler != null) {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                // Runs the first tick synchronously on the calling thread instead of posting it.
                countdownTask.run();
                // Content is filled after the countdown starts, and assembleEndCardInfo catches
                // its own failures, so a bad body does not cancel the timer.
                assembleEndCardInfo(adResponse, adView);
            }
        } catch (Exception e) {
            log(CUSTOM_WITH_THROWABLE, "Failed to display endcard", e);
            releaseResources();
            notifyResult(listener, false, ComponentError.createCustomInternalMsg(30102, "Failed to display endcard2 " + e.getMessage()), context);
        }
    }

    /**
     * Shows the disclaimer only when the global disclaimer mode is 1, the ad is an interstitial
     * video or reward type, and the response carries disclaimer info. Any exception, such as a
     * null in the config chain, is only logged.
     */
    public final void initDisclaimer(AdResponse adResponse, View adView) {
        try {
            if (AdEventHandler.instance.config.disclaimerMode != 1) {
                return;
            }
            boolean allow = adResponse.isInterstitialVideoType() || adResponse.isRewardAdType();
            if (allow && adResponse.getDisclaimer() != null) {
                View disclaimerMenu = adView.findViewById(R.id.disclaimerMenu);
                DisclaimerView disclaimerView = adView.findViewById(R.id.disclaimerLayout);
                if (disclaimerView != null) {
                    // Text color follows the same ort value that chose the layout: white for 2,
                    // the fixed hex color otherwise.
                    int color = adResponse.getOrt() == 2 ? Color.WHITE : Color.parseColor("#8C8C8C");
                    String link = adResponse.getDisclaimer().link;
                    String text = adResponse.getDisclaimer().text;
                    disclaimerView.bindDisclaimer(adView, text, link, color);
                }
                // The disclaimer text can be bound even when the layout has no menu view; the menu
                // and its popup toggle are set up only when that view exists.
                if (disclaimerMenu == null) return;
                disclaimerMenu.setVisibility(View.VISIBLE);
                disclaimerMenu.setOnClickListener(v -> toggleDisclaimerPopup(adResponse, v));
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessageBuilder.build("    >> initDisclaimer endCardComponent2 Failed: ", e));
        }
    }

    /**
     * Each tap alternates: an open popup is dismissed, otherwise a new window is built from the
     * response's disclaimer and anchored to the tapped view. The new window replaces the field, so
     * onDestroyed dismisses the latest one.
     */
    public final void toggleDisclaimerPopup(AdResponse adResponse, View anchor) {
        Context context = anchor.getContext();
        DisclaimerInfo disclaimer = adResponse.getDisclaimer();
        try {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
            } else {
                disclaimerPopup = new DisclaimerPopupWindow(context, disclaimer);
                disclaimerPopup.show(anchor);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike onDestroyed, this always stops the handler, and it also unregisters the lifecycle
     * receiver and clears the field so a later start would register a new one.
     */
    @Override
    public final void onDestroy() {
        releaseResources();
        if (lifecycleReceiver != null) {
            lifecycleReceiver.unregister(lifecycleReceiver);
            lifecycleReceiver = null;
        }
    }

    /**
     * Dispatches by view id. The icon sends only a tracking message, and close reports, tracks,
     * tears down and finishes. The CTA area and the frame container both count as ad clicks, and
     * the CTA area also passes the flow context to AdResourceReleaser.
     */
    @Override
    public final void onClick(View v) {

        if (v != null) {
            if (v.getId() == R.id.ed_ad_icon) {
                trackClick("maticoo_choice_click");
            } else if (v.getId() == R.id.ad_close) {
                reportClose("button_click");
                trackClick("endcard2_close");
                releaseResources();
                if (listener != null) {
                    listener.finish();
                }

            } else if (v.getId() == R.id.ctaView) {
                trackAdClick();
                AdResourceReleaser.release(flowContext);
                trackClick("endcard2_click");
            } else if (v.getId() == R.id.fra_container) {
                trackAdClick();
                trackClick("endcard2_click");
            }
        }
    }

    /**
     * Dispatches adClick to the flow's event dispatcher, then records a click_start event stamped
     * with the current wall-clock time; a dispatch failure is logged and does not stop the
     * click_start event.
     */
    public final void trackAdClick() {
        try {
            flowContext.eventDispatcher.dispatch("adClick", null);
        } catch (Exception e) {
            log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] Failed send ad click: ", e));
        }
        // trackClickStart
        TrackEvent event = new TrackEvent(flowContext, "click_start").putParam("click_start_time", System.currentTimeMillis());
        TrackManager.getInstance().track(event);
    }

    /**
     * Sends the event name and config to the executor as a ComponentMessage; nothing is sent when
     * there is no executor, and any failure is logged.
     */
    public final void trackClick(String eventName) {
        try {
            // The icon event goes out without a result callback, so no follow-up click event is
            // tracked for it.
            if (eventName.equals("maticoo_choice_click")) {
                if (listener != null) {
                    ComponentMessage message = new ComponentMessage();
                    message.eventName = eventName;
                    message.params.put("config", config);
                    listener.sendMessage(message);
                    return;
                }
            } else {
                if (listener != null) {
                    ComponentMessage message = new ComponentMessage();
                    message.eventName = eventName;
                    message.params.put("config", config);
                    // When the executor reports back with a ClickEvent, a click event carrying its
                    // click URL is tracked; null or other result types are ignored.
                    message.resultCallback = new EventListener() {
                        @Override
                        public void onTrackingResult(String eventName, Object value) {
                            if (value != null) {
                                try {
                                    if (value instanceof ClickEvent) {
                                        ClickEvent clickEvent = ((ClickEvent) value);
                                        TrackEvent event = new TrackEvent(flowContext, "click").putParam("click_url", clickEvent.clickUrl);
                                        TrackManager.getInstance().track(event);
                                    }
                                } catch (Exception e) {
                                    log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] trackingClickFinal Failed: ", e));
                                }
                            }
                        }
                    };
                    listener.sendMessage(message);
                }
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] trackingClick Failed: ", e));
        }
    }

    /**
     * Returns early on a null root. Otherwise any failure, such as a layout without a title view
     * when the title is non-empty, is logged and skips the remaining steps, including the click
     * listeners.
     */
    public final void assembleEndCardInfo(final AdResponse adResponse, View rootView) {
        if (rootView == null) {
            return;
        }
        try {
            JSONObject jsonBody = adResponse.getJsonBody();
            String cta = "View More";
            ImageView adIcon = rootView.findViewById(R.id.ed_bottom_icon_image);
            if (jsonBody != null) {
                String title = jsonBody.optString("title");
                TextView titleView = rootView.findViewById(R.id.title);
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                String description = jsonBody.optString("description");
                TextView descView = rootView.findViewById(R.id.description);
                if (!TextUtils.isEmpty(description)) {
                    descView.setText(description);
                }
                // optString yields an empty string for a missing key. So with a body but no
                // cta_text, the View More default is dropped and the button keeps its layout text;
                // without a body the default is used.
                cta = jsonBody.optString("cta_text");
                String adIconUrl = jsonBody.optString("icon_url");
                fillIcon(adIconUrl, adIcon);
            }
            Button ctaView = rootView.findViewById(R.id.cta_button);
            if (ctaView != null && !TextUtils.isEmpty(cta)) {
                ctaView.setText(cta);
            }
            View allClickView = rootView.findViewById(R.id.ctaView);
            if (allClickView != null) {
                ViewClickHelper.setClickListener(allClickView, this);
            }
            View clickView = rootView.findViewById(R.id.fra_container);
            if (clickView != null) {
                ViewClickHelper.setClickListener(clickView, this);
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] assembleEndCardInfo Failed: ", e));
        }
    }

    /**
     * reward_available is read as a Boolean; a missing value or a missing flow context is tracked
     * as is_rewarded false.
     */
    public final void reportClose(String type) {
        Boolean isRewarded = false;
        if (flowContext != null) {
            isRewarded = (Boolean) flowContext.get("reward_available");
        }
        TrackEvent event = new TrackEvent(flowContext, "close").putParam("close_type", type).putParam("is_rewarded", isRewarded != null && isRewarded);
        TrackManager.getInstance().track(event);
    }

    /**
     * Skips empty URLs. Otherwise it asks the registry to run the storage download call with the
     * URL as file_url, and hands the activity, the target image view and a mipmap resource to
     * ImageLoadCallback.
     */
    public final void fillIcon(String url, ImageView adIcon) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> data = new HashMap<>();
                data.put("file_url", url);
                ApiCallConfig config = new ApiCallConfig("@{Storage.downloadFile()}", true);
                config.params = data;
                ApiRegistry.INSTANCE.execute(config, flowContext, new ImageLoadCallback(activity, adIcon, null, R.mipmap.vallania_end_card_app_icon));
            }
        } catch (Exception e) {
            log(CUSTOM, LogMessageBuilder.build("    >> [EndCardComponent2] fillIcon Failed: ", e));
        }
    }
}
