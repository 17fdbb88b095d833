/*
 * Shows a native end card after an ad, inside the hosting AdActivity's container, and handles its
 * clicks, close button and optional disclaimer. start() reads the activity, ad response and
 * broadcast id from the shared ComponentContext, inflates a portrait or landscape layout, reports
 * the show and impression, and starts a once-per-second countdown on a main-thread Handler that
 * reveals the close button. assembleEndCardInfo() then fills text and images from the response's
 * JSON body, with images loaded through ApiRegistry's download call. Clicks go to onClick, which
 * reports tracking and messages the ComponentExecutor. releaseResources() stops the countdown and
 * is reached from close, back press, start failure and destruction.
 */
package com.vallania.sdk.flow.components;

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
import com.vallania.sdk.base.common.logging.VallaniaLog;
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

import org.json.JSONObject;

@SceneComponent("endcard1_native")
public class EndCardNativeComponent extends BaseViewComponent implements View.OnClickListener, AdActivityLifecycleReceiver.Listener {

    /**
     * Config passed to start(); it is attached as "config" to every ComponentMessage sent to the
     * executor.
     */
    public JSONObject config;
    public ComponentContext context;
    public ComponentExecutor executor;
    public Handler handler;
    /**
     * Self-reposting countdown task; cleared by releaseResources() so it cannot be removed or run
     * again after release.
     */
    public Runnable countdownRunnable;
    /**
     * Seconds left before the close button appears, seeded from AdResponse.getCountdown() and
     * decremented on each countdown tick.
     */
    public int countdown;
    public View closeView;
    /**
     * Becomes true only when the countdown drops below zero; until then back presses do nothing
     * here.
     */
    public boolean endCardReady = false;
    public AdActivity activity;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    /**
     * Stays -1 until start() reads "broadcast_id" from the context; used to build the lifecycle
     * receiver.
     */
    public long broadcastId = -1L;
    public DisclaimerPopupWindow disclaimerPopup;

    @Override
    public final boolean onBackPressed() {
        try {
            if (endCardReady) {
                releaseResources();
                trackClose("back_press");

                if (executor != null) {
                    executor.finish();
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] handleBackPressed Failed: ", e));
        }

        return false;
    }

    public final void releaseResources() {
        // Safe to call repeatedly: the runnable is removed first, then every pending message, and
        // the handler is nulled. The countdown runnable reads the handler field each tick, so once
        // it is null the tick stops reposting itself.
        try {
            if (handler != null) {
                if (countdownRunnable != null) {
                    handler.removeCallbacks(countdownRunnable);
                    countdownRunnable = null;
                }
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNativeComponent] releaseSource end!");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] releaseSource failed:", e));
        }
    }

    public final void reportAdClick() {
        // A failure to dispatch "adClick" is only logged, and the click_start event below is still
        // tracked with the current time.
        try {
            context.eventDispatcher.dispatch("adClick", null);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] Failed send ad click: ", e));
        }

        // click_start: 点击前
        TrackEvent te = new TrackEvent(context, "click_start").putParam("click_start_time", System.currentTimeMillis());
        TrackManager.getInstance().track(te);
    }

    @Override
    public final void onClick(View v) {
        if (v == null) {
            return;
        }
        // Branches on the clicked view's id; a click on a view with any other id does nothing.
        if (v.getId() == R.id.ed_ad_icon) {
            //代表是Choiced图标的点击按钮
            trackClick("maticoo_choice_click");
            return;
        }

        // The close message is sent before finish() so the executor receives "endcard_close" while
        // the flow is still running; timers are released even when the executor is null.
        if (v.getId() == R.id.ad_close) {
            // close: 点击时触发 "close" 关闭
            trackClose("button_click");
            // process close action
            if (executor != null) {
                ComponentMessage o = new ComponentMessage();
                o.eventName = "endcard_close";
                o.params.put("config", this.config);
                executor.sendMessage(o);

                executor.finish();
            }
            releaseResources();
            return;
        }

        // The CTA click reports the click and the tracking message, then hands off to the store
        // through AdResourceReleaser; an image click does the same without the store hand-off.
        if (v.getId() == R.id.ctaView) {
            reportAdClick();
            // endcard_click: 点击时触发 "click_start" 点击前
            trackClick("endcard_click");
            AdResourceReleaser.handleGoStore(this.context);
            return;
        }

        if (v.getId() == R.id.endcard_container_img) {
            reportAdClick();
            // endcard_click: 点击时触发 "click_start" 点击前
            trackClick("endcard_click");
        }
    }

    @Override
    public final void start(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        // Any exception below, including a missing activity or a missing broadcast id, goes to the
        // outer catch, which releases timers and reports error 30102 through notifyResult.
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNativeComponent] start");
            componentConfig = config;

            this.config = config;

            this.context = context;
            this.executor = executor;
            // Bound to the main looper so countdown ticks run on the UI thread and may change view
            // visibility.
            this.handler = new Handler(Looper.getMainLooper());

            AdActivity activity = (AdActivity) context.get("activity");

            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }

            this.activity = activity;

            AdResponse adResponse = (AdResponse) context.get("show_ad");

            activity.lifecycleListener = this;

            // The context value is unboxed to a long, so a missing "broadcast_id" throws here and
            // start() fails.
            broadcastId = (Long) context.get("broadcast_id");

            // The receiver is created and registered only once per component, even if start() runs
            // again; onDestroy() unregisters it.
            if (this.lifecycleReceiver == null) {
                this.lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                this.lifecycleReceiver.register(this.lifecycleReceiver, activity.getApplicationContext());
            }

            ViewGroup container = activity.container;
            // Clears the container before inflating, so an earlier view in it is replaced rather
            // than stacked.
            container.removeAllViews();

            // When there is no ad response, the container stays empty, no countdown starts and no
            // failure is reported.
            if (adResponse != null) {
                this.countdown = adResponse.getCountdown();

                View endCardView;

                int ort = adResponse.getOrt();
                // Orientation 2 picks the landscape layout; 1 and any other value fall back to the
                // portrait layout.
                switch (ort) {
                    case 1: {
                        endCardView = activity.getLayoutInflater().inflate(R.layout.activity_zm_end_card1, null);
                        break;
                    }
                    case 2: {
                        endCardView = activity.getLayoutInflater().inflate(R.layout.activity_zm_end_card1_land_scape, null);
                        break;
                    }

                    default: {
                        endCardView = activity.getLayoutInflater().inflate(R.layout.activity_zm_end_card1, null);
                        break;
                    }
                }

                container.addView(endCardView);

                // 初始化免责声明功能
                initDisclaimer(adResponse, endCardView);


                try {
                    // The activity-level endCardShown flag makes "onEndCardShow" fire at most once
                    // per activity, even if the end card is started again. The impression API call
                    // below is not guarded this way.
                    if (!activity.endCardShown) {
                        this.context.put("endcard_type", 1);

                        // show: 展示时触发 “onEndCardShow” 展示
                        this.context.eventDispatcher.dispatch("onEndCardShow", null);
                        activity.endCardShown = true;
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNativeComponent] Failed send show endcard: " + e);
                }

                // impression: 展示时触发 “trackEndCardImpression”展示
                TrackingApiProvider.callApi(context, "trackEndCardImpression");

                try {
                    View choiceBrn = endCardView.findViewById(R.id.ed_ad_icon);
                    if (choiceBrn != null) {
                        choiceBrn.setOnClickListener(this);
                    }
                    closeView = endCardView.findViewById(R.id.ad_close);

                    if (closeView != null) {
                        // close: 点击时触发 "close" 关闭
                        closeView.setOnClickListener(this);
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] registerControlView Failed: ", e));
                }


                try {
                    // Each tick decrements first, then checks. With countdown 3: the immediate run
                    // leaves 2, then ticks at 1 s, 2 s and 3 s leave 1, 0 and -1, so the close
                    // button appears after about 3 seconds. A countdown of 0 or less reveals it on
                    // the immediate run.
                    countdownRunnable = new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if (countdown < 0) {
                                endCardReady = true;
                                if (closeView != null) {
                                    // 倒计时结束，显示关闭按钮
                                    closeView.setVisibility(View.VISIBLE);
                                }
                                if (handler != null) {
                                    handler.removeCallbacks(this);
                                }
                                return;
                            }
                            if (handler != null) {
                                handler.postDelayed(this, 1000L);
                            }
                        }
                    };
                    // Called directly for the first tick, so the first decrement happens at once
                    // rather than after one second.
                    countdownRunnable.run();

                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNativeComponent]  assembleCountDownRunnable Failed: " + e);
                }

                // Content is filled last, after the close and choice listeners and the countdown
                // are in place, so a failure while filling content does not block closing.
                assembleEndCardInfo(adResponse, endCardView);
            }

        } catch (Exception e) {
            releaseResources();

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to display endcard", e);

            notifyResult(
                    executor,
                    false,
                    ComponentError.createCustomInternalMsg(30102, "Failed to display endcard " + e.getMessage()),
                    context
            );
        }
    }

    /**
     * 初始化免责声明功能
     *
     * @param adResponse 广告响应数据
     * @param endCardView 结束卡片视图
     */
    public final void initDisclaimer(AdResponse adResponse, View endCardView) {
        // Exceptions are logged and swallowed, so a disclaimer problem never stops the end card
        // from showing.
        try {

            // Needs all three: the global disclaimer mode set to 1, an interstitial video or
            // reward ad, and disclaimer data in the response.
            if (AdEventHandler.instance.config.disclaimerMode != 1){
                return;
            }

            // 检查是否为视频广告类型
            if (!adResponse.isInterstitialVideoType() && !adResponse.isRewardAdType()) {
                return;
            }

            // 检查是否有免责声明数据
            if (adResponse.getDisclaimer() == null) {
                return;
            }

            // 获取免责声明相关视图
            View disclaimerMenu = endCardView.findViewById(R.id.disclaimerMenu);
            DisclaimerView disclaimerLayout = endCardView.findViewById(R.id.disclaimerLayout);

            // 绑定免责声明数据到视图
            if (disclaimerLayout != null) {
                int color;

                // White text is used on the landscape layout (orientation 2); every other
                // orientation uses the gray value.
                if (adResponse.getOrt() == 2) {
                    color = Color.WHITE;
                } else {
                    color = Color.parseColor("#8C8C8C");
                }
                disclaimerLayout.bindDisclaimer(endCardView, adResponse.getDisclaimer().text, adResponse.getDisclaimer().title, color);
            }

            // 如果没有菜单按钮，直接返回
            if (disclaimerMenu == null) {
                return;
            }

            // 设置菜单按钮可见并添加点击事件
            disclaimerMenu.setVisibility(View.VISIBLE);
            disclaimerMenu.setOnClickListener(v -> showDisclaimer(adResponse, v));

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] initDisclaimer Failed: ", e));
        }
    }

    public final void showDisclaimer(AdResponse adResponse, View anchorView) {
        // The menu button toggles the popup: a tap while it is showing dismisses it, otherwise a
        // new popup is created and anchored to the tapped view. Errors are ignored.
        Context context = anchorView.getContext();
        DisclaimerInfo disclaimer = adResponse.getDisclaimer();
        try {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
                return;
            }

            disclaimerPopup = new DisclaimerPopupWindow(context, disclaimer);
            disclaimerPopup.show(anchorView);
        } catch (Exception e) {
        }
    }
    @Override
    public final void onDestroy() {
        // Unregistering happens only when the receiver is non-null and the field is then cleared,
        // so repeated calls unregister once.
        this.releaseResources();

        if (this.lifecycleReceiver != null) {
            this.lifecycleReceiver.unregister(this.lifecycleReceiver);
            this.lifecycleReceiver = null;
        }
    }

    public final void assembleEndCardInfo(AdResponse adResponse, View endCardView) {
        if (endCardView != null) {
            try {
                // optString returns an empty string for missing keys, so each isEmpty check leaves
                // the layout's default text in place instead of blanking it.
                JSONObject data = adResponse.getJsonBody();
                String cta = "";
                ImageView iconImageView = endCardView.findViewById(R.id.ed_bottom_icon_image);

                if (data != null) {
                    // If the layout has no title or description view, the setText call throws, the
                    // catch logs it, and the rest of this method is skipped.
                    String title = data.optString("title");
                    TextView titleTextView = endCardView.findViewById(R.id.title);
                    if (!TextUtils.isEmpty(title)) {
                        titleTextView.setText(title);
                    }

                    String description = data.optString("description");
                    TextView descriptionTextView = endCardView.findViewById(R.id.description);
                    if (!TextUtils.isEmpty(description)) {
                        descriptionTextView.setText(description);
                    }

                    cta = data.optString("cta_text");

                    fillIcon(data.optString("icon_url"), iconImageView);

                    ImageView endcardImageView = endCardView.findViewById(R.id.endcard_container_img);
                    // The image gets its click listener only when a JSON body exists. With no
                    // body, the icon is hidden and the image keeps the layout default.
                    ViewClickHelper.setClickListener(endcardImageView, this);
                    fillImage(data.optString("image_url"), endcardImageView);

                } else {
                    iconImageView.setVisibility(View.GONE);
                }


                // The CTA view is always made clickable. When cta stayed empty because there was
                // no body or no cta_text, the button keeps its layout label.
                View ctaView = endCardView.findViewById(R.id.ctaView);
                if (ctaView != null) {
                    ViewClickHelper.setClickListener(ctaView, this);
                }

                Button ctaBtn = endCardView.findViewById(R.id.cta_button);
                if (ctaBtn != null && !TextUtils.isEmpty(cta)) {
                    ctaBtn.setText(cta);
                }


            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] assembleEndCardInfo Failed: ", e));
            }
        }
    }

    public final void fillIcon(String url, ImageView view2) {
        // An empty URL skips loading and keeps the layout's icon. Otherwise the file is fetched
        // through the registry's download call with the URL under "file_url", and the callback
        // gets the activity, target view and a default icon resource.
        try {
            if (!TextUtils.isEmpty(url)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("file_url", url);

                ApiCallConfig endInfoApi = new ApiCallConfig("@{Storage.downloadFile()}", true);
                endInfoApi.params = params;

                ApiRegistry.INSTANCE.execute(
                        endInfoApi,
                        this.context,
                        new ImageLoadCallback(this.activity, view2, null, R.mipmap.vallania_end_card_app_icon_b)
                );
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] fillIcon Failed: ", e));
        }
    }

    public final void fillImage(String url, ImageView view) {
        try {
            // Unlike the icon, an empty URL here sets the default end card drawable explicitly
            // before returning.
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(R.mipmap.endcard_img);
                return;
            }

            HashMap<String, Object> params = new HashMap<>();

            params.put("file_url", url);

            ApiCallConfig endInfoApi = new ApiCallConfig("@{Storage.downloadFile()}", true);
            endInfoApi.params = params;

            ApiRegistry.INSTANCE.execute(
                    endInfoApi,
                    this.context,
                    new ImageLoadCallback(this.activity, view, null, R.mipmap.endcard_img)
            );
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] fillImage Failed: ", e));
        }
    }

    public final void trackClick(String eventName) {
        try {
            // The choice-icon click is sent without a result callback. Other click events register
            // a callback so the executor's tracking response can be logged as a "click" event.
            if (eventName.equals("maticoo_choice_click")) {
                if (executor != null) {
                    ComponentMessage o = new ComponentMessage();
                    o.eventName = eventName;
                    o.params.put("config", this.config);
                    executor.sendMessage(o);
                }
            } else {
                if (executor != null) {
                    ComponentMessage o = new ComponentMessage();
                    o.eventName = eventName;
                    o.params.put("config", this.config);
                    o.resultCallback = new EventListener() {
                        @Override
                        public void onTrackingResult(String name, Object response) {
                            trackingClickFinal(response);
                        }
                    };
                    executor.sendMessage(o);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] trackingClick Failed: ", e));
        }
    }

    private void trackingClickFinal(Object o) {
        try {
            // Only a ClickEvent response produces a "click" track with its click URL; null or any
            // other response type is ignored.
            if (o != null && o instanceof ClickEvent) {
                ClickEvent clickEvent = (ClickEvent) o;
                {
                    TrackEvent te = new TrackEvent(context, "click").putParam("click_url", clickEvent.clickUrl);
                    TrackManager.getInstance().track(te);
                }
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardNativeComponent] trackingClickFinal Failed: ", e));
        }
    }

    public final void trackClose(String closeType) {
        // is_rewarded is true only when the context holds Boolean TRUE under "reward_available". A
        // missing value, a false value or a null context gives false.
        Boolean rewardAvailable = null;
        if (this.context != null) {
            rewardAvailable = (Boolean) this.context.get("reward_available");
        }
        TrackEvent te = new TrackEvent(this.context, "close").putParam("close_type", closeType).putParam("is_rewarded", rewardAvailable != null && rewardAvailable.booleanValue());
        TrackManager.getInstance().track(te);
    }

    @Override
    public final void onDestroyed() {
        // Timers are released only when the activity is really finishing, but any open disclaimer
        // popup is dismissed on every destruction notice.
        if (activity != null) {
            if (activity.isFinishing()) {
                this.releaseResources();
            }
        }
        try {
            if (disclaimerPopup != null) {
                disclaimerPopup.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * These lifecycle callbacks do nothing, so the countdown keeps running while the activity is
     * paused or stopped.
     */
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
    public final void onStart() {

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }
}
