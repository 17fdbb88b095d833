/*
 * Runs the interstitial-banner scene inside an AdActivity that ShowAdComponent has already
 * launched and published in the component context. start reads "activity", "broadcast_id" and
 * "show_ad" from the context and makes itself the activity's lifecycle listener. It then builds a
 * BannerModel, registers a lifecycle receiver for the broadcast id when the model has none, and
 * hands everything to a BannerPresenter whose loadAd does the rendering. Later callbacks reach the
 * presenter's AdViewController: pause on activity pause, refresh on resume or on an orientation
 * change. A back press closes through the presenter's executor only when the presenter allows it,
 * and onDestroyed has the presenter release its resources.
 */
package com.vallania.sdk.flow.components;

import android.content.res.Configuration;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ComponentErrorReporter;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.BannerModel;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackLogger;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

/**
 * Interstitial banner component built on the MVP architecture with BannerPresenter.
 */
@SceneComponent("template_banner")
public class TemplateBannerComponent extends BaseViewComponent
        implements AdActivityLifecycleReceiver.Listener {

    /**
     * Null until start gets past its checks, and set back to null on destroy; every callback
     * checks it first.
     */
    public BannerPresenter presenter;
    public AdActivity activity;

    @Override
    public final void start(ComponentContext componentContext, ComponentExecutor executor, JSONObject sceneConfig) {
        try {
            // Without a context no error can be reported, so the method returns and the executor
            // gets no result.
            if (componentContext == null) {
                TrackLogger.reportMissingContext("TemplateBannerComponent");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] component context is null, return!");
                return;
            }
            VallaniaLog.logDuration(57);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] start (Refactored with MVP)");

            this.componentConfig = sceneConfig;

            // Get Activity and broadcast ID
            activity = (AdActivity) componentContext.get("activity");

            // The unboxing cast throws when "broadcast_id" is missing; that exception's message
            // matches no case below, so it is handled with code 30102.
            long broadcastId = (long) componentContext.get("broadcast_id");

            // Thrown rather than reported directly so the catch maps the text to 30105; these
            // texts must stay identical to the switch cases below.
            if (activity == null) {
                throw new Exception("AdActivity not found or already destroyed");
            }
            // Set before the response check, so the activity's lifecycle reaches this component
            // even if start fails later.
            activity.lifecycleListener = this;

            // Get AdResponse
            AdResponse adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                throw new Exception("adResponse is null");
            }

            // ========== MVP Architecture ==========
            // 1. Create Model
            BannerModel model = new BannerModel(activity, componentContext, broadcastId);

            // 2. Register lifecycle receiver if not already registered
            if (model.lifecycleReceiver == null && activity != null) {
                // Registered on the application context for the same broadcast id that
                // ShowAdComponent's receiver uses, so this component also gets the Listener
                // callbacks.
                model.lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                model.lifecycleReceiver.register(model.lifecycleReceiver, activity.getApplicationContext());
            }

            // 3. Create Presenter
            presenter = new BannerPresenter(model, componentContext, adResponse, executor, sceneConfig);

            VallaniaLog.logDuration(58);

            // 4. Load ad through Presenter
            presenter.loadAd();

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] Initialized successfully with MVP architecture");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to load template banner", e);

            try {
                String msg = e.getMessage();
                // An exception with no message skips both the report and the finish and goes
                // straight to the failed result.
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
                        // Finishing the activity keeps a failed banner from leaving an empty ad
                        // screen open.
                        activity.finish();
                    }
                }
            } catch (Exception e1) {
                // ignored
            }

            // Notify failure
            notifyResult(executor, false,
                    ComponentError.createCustomInternalMsg(30102, "TemplateBannerComponent failed to load " + e.getMessage()),
                    componentContext);
        }
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void onActivityPaused() {
        // Pause video when app goes to background (e.g., user answers a call)
        BannerPresenter presenter = this.presenter;
        // The view is paused while the activity is in the background; resume refreshes it instead
        // of calling a matching resume.
        if (presenter != null) {
            AdViewController adView = presenter.adView;
            if (adView != null) {
                adView.pause();
            }
        }
    }

    @Override
    public final void onActivityResumed() {
        BannerPresenter presenter = this.presenter;
        if (presenter != null) {
            AdViewController adView = presenter.adView;
            if (adView != null) {
                adView.refresh();
            }
        }
    }

    @Override
    public final void onActivityCreated() {
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final boolean onBackPressed() {
        // Handle back button through Presenter
        BannerPresenter presenter = this.presenter;
        if (presenter != null) {
            try {
                // Returns true after tracking the close and asking the executor to close, false
                // when the presenter forbids closing or the close throws, and true when there is
                // no presenter at all.
                if (presenter.closeEnabled) {
                    TrackManager.getInstance().track(new TrackEvent(presenter.componentContext, "close").putParam("close_type", "back_press").putParam("is_rewarded", Boolean.FALSE));
                    ComponentExecutor executor = presenter.executor;
                    if (executor != null) {
                        executor.close();
                    }
                    return true;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] handleBackPressed Failed: " + e);
            }
            return false;
        }

        // default close
        return true;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Refresh the view when the orientation changes
        BannerPresenter presenter = this.presenter;
        if (presenter != null) {
            try {
                // Refreshes only on a real change; for example, with the stored value portrait and
                // a landscape config, the view refreshes once and landscape is stored, so a second
                // landscape config does nothing.
                if (presenter.lastOrientation != newConfig.orientation) {
                    AdViewController adView = presenter.adView;
                    if (adView != null) {
                        adView.refresh();
                    }
                    presenter.lastOrientation = newConfig.orientation;
                    return;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] onConfigurationChanged Failed: " + e);
            }
        }
    }

    @Override
    public final void onDestroyed() {
        try {
            // Clean up Presenter (which will release Model resources)
            if (presenter != null) {
                // Clearing the field turns every later callback into a no-op.
                presenter.destroy();
                presenter = null;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] Component destroyed");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplateBannerComponent] onDestroyed Failed: " + e);
        }
    }
}
