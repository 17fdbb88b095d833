/*
 * Shows a loaded ad by reading the AdResponse stored under "show_ad" in the component context and
 * branching on its ad type. The two banner types stay in-process: an OMSDKApiProvider is
 * initialised, published as "om_sdk", and the context is navigated to "banner_view" or
 * "banner_video". Every other type launches AdActivity in a new task with a fresh broadcast id,
 * stores that id as "broadcast_id", and registers an AdActivityLifecycleReceiver keyed to it, so
 * the activity's lifecycle comes back through the Listener callbacks. When onActivityCreated
 * fires, the activity is looked up in AdActivityRegistry by the same id, published as "activity",
 * and the context is routed to the matching template scene. onDestroyed removes those context
 * entries and sends teardown metrics built from the elapsed-realtime marks taken on show and
 * resume.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ComponentErrorReporter;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackLogger;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdResourceReleaser;

import org.json.JSONObject;

/**
 * Responsible for determining the ad material type and launching the
 * corresponding Activity or Banner view.
 */
@SceneComponent("show_scene")
public class ShowAdComponent extends BaseComponent implements AdActivityLifecycleReceiver.Listener {

    public ComponentContext componentContext;
    public OMSDKApiProvider omSdkProvider;
    /**
     * Elapsed-realtime millis set in onShown; reportViewDestroyed subtracts it to get the web stay
     * duration of interstitial-banner ads.
     */
    public long visibleStartTime;
    /**
     * Created only on the fullscreen path; onDestroyed unregisters it and sets it back to null.
     */
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public String adType;
    public AdResponse adResponse;
    public ComponentExecutor executor;
    /**
     * Drawn from AdActivityRegistry.idGenerator in launchFullscreen, then sent to AdActivity as
     * the "broadcastIdentifier" extra, stored in the context, and used as the key into
     * AdActivityRegistry.activities.
     */
    public long broadcastId;
    /**
     * Elapsed-realtime millis set on each activity resume; reportStayDuration measures from it.
     */
    public long stayStartTime;
    /**
     * Filled in onActivityCreated from the registry; the failure path finishes it if it is still
     * alive.
     */
    public Activity activity;

    public interface ShowListener {
    }

    /**
     * Start.
     *
     * @param componentContext the component context
     * @param executor         the executor
     * @param sceneConfig      the scene config
     */
    @Override
    public final void start(ComponentContext componentContext, ComponentExecutor executor, JSONObject sceneConfig) {
        // Three preconditions are checked in order: a context, an AdResponse under "show_ad", and
        // a non-empty ad type. Each failure stops here without navigating or launching anything.
        try {
            this.componentContext = componentContext;
            this.componentConfig = sceneConfig;
            this.executor = executor;

            VallaniaLog.logDuration(52);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] start");
            // A null context can't carry an error report, so this path only tracks and logs, and
            // the executor gets no result.
            if (componentContext == null) {
                TrackLogger.reportMissingContext("ShowAdComponent");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] componentContext is null, return!");
                return;
            }
            // An entry of another type throws ClassCastException, which the catch below turns into
            // an error event and a failed result.
            adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                ComponentErrorReporter.report(componentContext, 30106, "adResponse is null");
                return;
            }
            adType = adResponse.getAdType();
            if (TextUtils.isEmpty(adType)) {
                ComponentErrorReporter.report(componentContext, 40005, "adType is invalid");
                return;
            }
            // Only these two exact strings take the in-process path; "interstitial-video",
            // "reward" and any other type go to the activity launch.
            if ("banner-video".equals(adType) || "banner".equals(adType)) {
                showBanner();
            } else {
                // Fullscreen ad activity
                VallaniaLog.logDuration(53);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] Fullscreen ad, starting Activity");
                launchFullscreen();
            }
        } catch (Exception e) {
            // The failure reaches the host twice: as an "onShowError" event with code 30109 and as
            // a failed executor result with 30102, both carrying the exception message.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to show ad", e);
            if (componentContext != null) {
                componentContext.eventDispatcher.dispatch("onShowError", ComponentError.createCustomInternalMsg(30109, "showAdComponent execute failed to show ad errorInfo:" + e.getMessage()));
            }
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(30102, "showAdComponent execute failed to show ad errorInfo:" + e.getMessage()), componentContext);
        }
    }

    /**
     * Launches a fullscreen ad activity using the application context.
     */
    public final void launchFullscreen() {
        try {
            // An application context is used, which is why FLAG_ACTIVITY_NEW_TASK is added below;
            // Android requires it to start an activity from outside an activity.
            Context context = AppContextProvider.getInstance().getContext();
            if (context == null) {
                ComponentErrorReporter.report(componentContext, 40006, "app context is null");
                return;
            }
            // The id is taken before the launch so it can travel in the intent; the counter still
            // advances if the start fails.
            broadcastId = AdActivityRegistry.idGenerator.incrementAndGet();
            try {
                Intent intent = new Intent(context, AdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("broadcastIdentifier", broadcastId);
                context.startActivity(intent);
                VallaniaLog.logDuration(54);
            } catch (Exception e) {
                ComponentErrorReporter.report(componentContext, 40007, "app launch failed!");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] startActivity Failed: " + e);
                return;
            }

            // Stored only after a successful start; the template components read it back and unbox
            // it to long.
            componentContext.put("broadcast_id", broadcastId);

            // The receiver is bound to the same id as the launched activity, so its callbacks
            // arrive at this component's Listener methods.
            lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
            lifecycleReceiver.register(lifecycleReceiver, context);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to handle fullscreen show", e);
            // Rethrown so that start's catch reports it through both the error event and the
            // failed result.
            throw e;
        }
    }

    /**
     * Configures and displays the banner ad.
     */
    public final void showBanner() {
        try {
            AdResponse adResponse = this.adResponse;
            // Created lazily and reused, because onActivityCreated runs the same init step and
            // must reach the same provider.
            if (omSdkProvider == null) {
                omSdkProvider = new OMSDKApiProvider();
            }
            if (componentContext != null) {
                componentContext.put("om_sdk", omSdkProvider);
            }
            if (adResponse != null) {
                // Init is skipped without a response, but the provider has already been published
                // in the context.
                omSdkProvider.execute("init", adResponse, null, null, false, null);
            }

            // Only the default case reports success here; the two banner cases hand control to the
            // navigated scene and return without a result.
            if (componentContext != null && !TextUtils.isEmpty(adType)) {
                String adType = this.adType;
                switch (adType) {
                    case "banner-video":
                        componentContext.navigate("banner_video");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] router --> banner_video");
                        break;
                    case "banner":
                        componentContext.navigate("banner_view");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] router --> banner_view");
                        break;
                    default:
                        notifyResult(executor, true, null, componentContext);
                        break;
                }
                return;
            }
            // Reached when the context is null or the type is empty, and still reports success.
            notifyResult(executor, true, null, componentContext);
        } catch (Exception e) {
            // A failure is reported as a failed result with code 30102 rather than rethrown.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to handle banner show", e);
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(30102, "Failed to show banner: " + e.getMessage()), componentContext);
        }
    }

    // --- Receiver Callbacks (Host Lifecycle) ---

    @Override
    public final void onActivityCreated() {
        try {
            long broadcastId = this.broadcastId;
            // The activity registers itself under the broadcast id sent in its intent, so this
            // lookup matches the launch done in launchFullscreen.
            Activity activity = AdActivityRegistry.activities.get(broadcastId);
            // An activity that is already finishing is dropped from the registry and treated as
            // missing, so nothing gets attached to a closing screen.
            if (activity != null && activity.isFinishing()) {
                AdActivityRegistry.activities.remove(broadcastId);
                activity = null;
            }
            this.activity = activity;
            if (this.activity == null) {
                // Reports 30105 and stops before any tracking, OM SDK init or routing.
                ComponentErrorReporter.report(componentContext, 30105, "AdActivity not found or already destroyed!");
                return;
            }
            if (componentContext != null) {
                componentContext.put("activity", activity);
            }
            // "render_success" is tracked as soon as a live activity is found, before the scene is
            // chosen.
            TrackManager.getInstance().track(new TrackEvent(componentContext, "render_success"));
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] success");

            AdResponse adResponse = this.adResponse;
            // Same lazy creation and "om_sdk" publication as in showBanner, so both paths share
            // one provider.
            if (omSdkProvider == null) {
                omSdkProvider = new OMSDKApiProvider();
            }
            if (componentContext != null) {
                componentContext.put("om_sdk", omSdkProvider);
            }
            if (adResponse != null) {
                omSdkProvider.execute("init", adResponse, null, null, false, null);
            }
            String adType = this.adType;

            // Routing: "interstitial-banner" goes to template_banner, "interstitial-video" and
            // "reward" to template_play, the banner types to their banner scenes, and any other
            // type reports success at once.
            switch (adType) {
                case "interstitial-banner":
                    componentContext.navigate("template_banner");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] router--》template_banner");
                    break;
                case "interstitial-video":
                case "reward":
                    componentContext.navigate("template_play");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] router--》template_play");
                    break;
                case "banner-video":
                    componentContext.navigate("banner_video");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] router--》template_play");
                    break;
                case "banner":
                    componentContext.navigate("banner_view");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] router--》template_play");
                    break;
                default:
                    notifyResult(executor, true, null, componentContext);
                    break;
            }
        } catch (Exception e) {
            // Any failure is reported as 30102, and the activity is finished if still alive so no
            // empty ad screen stays open.
            ComponentErrorReporter.report(componentContext, 30102, "AdActivity onCreated failed:");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent]  onCreated Failed: " + e);
            if (this.activity != null && !this.activity.isFinishing()) {
                this.activity.finish();
            }
        }

    }

    @Override
    public final void onDestroyed() {
        // Order matters: the close event goes out first, then the receiver is unregistered, then
        // metrics are sent while adType and adResponse are still set, and only then are resources
        // released and the context entries removed.
        try {
            if (componentContext != null) {
                componentContext.eventDispatcher.dispatch("onAdClose", null);
            }
            if (lifecycleReceiver != null) {
                lifecycleReceiver.unregister(lifecycleReceiver);
                lifecycleReceiver = null;
            }
            reportViewDestroyed(componentContext);
            AdResourceReleaser.release(componentContext);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivity] onDestroy");
            // Only "activity", "om_sdk" and "view_control" are cleared; "show_ad" and
            // "broadcast_id" stay in the context.
            if (componentContext != null) {
                componentContext.remove("activity");
                componentContext.remove("om_sdk");
                componentContext.remove("view_control");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent]  onDestroyed Failed: " + e);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The show and hide callbacks pair with the resume mark: onShown starts the web visibility
     * clock and onHidden sends the stay time measured from the last resume.
     */
    @Override public final void onShown() {
        markVisible();
    }
    @Override public final void onHidden() { reportStayDuration(); }
    @Override public final void onActivityResumed() {
        markStayStart();
    }
    @Override public final void onActivityPaused() {
    }

    // --- Helper Methods ---

    private void markVisible() {
        visibleStartTime = SystemClock.elapsedRealtime();
    }

    private void markStayStart() {
        stayStartTime = SystemClock.elapsedRealtime();
    }

    private void reportStayDuration() {
        long now = SystemClock.elapsedRealtime();
        // Duration is now minus the last resume mark; for example, resumed at 10000 ms and hidden
        // at 13500 ms sends 3500.
        TrackManager.getInstance().track(new TrackEvent(componentContext, "ad_duration_stay").putParam("duration", now - stayStartTime));
    }

    public final void reportViewDestroyed(ComponentContext componentContext) {
        // Only interstitial-banner ads send the two web events, each labelled "mraid" or "html"
        // from the response.
        if (!TextUtils.isEmpty(adType) && adType.equals("interstitial-banner")) {
            TrackManager.getInstance().track(new TrackEvent(componentContext, "web_recycle_done").putParam("web_load_type", (adResponse.isMraid() ? "mraid" : "html")));
            // For example, shown at 20000 ms and destroyed at 26000 ms gives a web stay duration
            // of 6000.
            TrackManager.getInstance().track(new TrackEvent(componentContext, "web_duration_stay").putParam("web_load_type", (adResponse.isMraid() ? "mraid" : "html")).putParam("duration", SystemClock.elapsedRealtime() - visibleStartTime));
        }
        // Wall-clock time is used here, unlike the elapsed-realtime durations above; this event is
        // sent on every destroy, whatever the ad type.
        long currentTimeMillis = System.currentTimeMillis();
        TrackManager.getInstance().track(new TrackEvent(componentContext, "2000151").putParam("native_view_destroy_time", currentTimeMillis));
    }
}
