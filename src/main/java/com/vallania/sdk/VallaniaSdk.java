package com.vallania.sdk;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.executor.ExecutorConfig;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.setting.model.config.ThreadPoolSettings;
import com.vallania.sdk.base.common.util.StreamUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentEventDispatcher;
import com.vallania.sdk.flow.ComponentRegistry;
import com.vallania.sdk.flow.components.BannerVideoComponent;
import com.vallania.sdk.flow.components.BannerViewComponent;
import com.vallania.sdk.flow.components.CacheVerifyComponent;
import com.vallania.sdk.flow.components.EndCardBannerComponent;
import com.vallania.sdk.flow.components.EndCardComponent;
import com.vallania.sdk.flow.components.EndCardComponent2;
import com.vallania.sdk.flow.components.EndCardNativeComponent;
import com.vallania.sdk.flow.components.ShowAdComponent;
import com.vallania.sdk.flow.components.TemplateBannerComponent;
import com.vallania.sdk.flow.components.TemplatePlayComponent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.EventListener;

import org.json.JSONObject;

/**
 * The SDK's start: {@link #init} sets up its context, thread pools, file cache and the flow's
 * components; {@link #show} runs an ad's show flow.
 */
public final class VallaniaSdk {

    private VallaniaSdk() {
    }

    public static void init(Context context) {
        AppContextProvider.init(context);
        ExecutorManager.initExecutors(ExecutorConfig.fromSetting(new ThreadPoolSettings()), false);
        FileCache.initCache();
        ComponentRegistry registry = ComponentRegistry.getInstance();
        for (Class component : new Class[]{ShowAdComponent.class, CacheVerifyComponent.class,
                TemplateBannerComponent.class, TemplatePlayComponent.class, EndCardComponent.class,
                EndCardNativeComponent.class, EndCardComponent2.class, EndCardBannerComponent.class,
                BannerVideoComponent.class, BannerViewComponent.class}) {
            registry.registerComponent(component);
        }
    }

    /** The scene flow the SDK ships (res/raw/vallania_scene_flow.json). */
    public static JSONObject defaultFlow(Context context) throws Exception {
        return new JSONObject(StreamUtils.readToString(
                context.getResources().openRawResource(R.raw.vallania_scene_flow)));
    }

    /**
     * Shows the ad through the default flow; its events (onAdShow, adClick, adReward, onAdClose,
     * onShowError...) go to the listener. A banner also needs the context value "banner_ad",
     * the app's banner view, before the flow starts: pass it as bannerAd, or null.
     */
    public static ComponentContext show(AdResponse ad, android.view.View bannerAd, EventListener listener) throws Exception {
        Context context = AppContextProvider.getInstance().getContext();
        ComponentContext flow = new ComponentContext(defaultFlow(context), new ComponentEventDispatcher(listener));
        flow.put("show_ad", ad);
        flow.put("banner_ad", bannerAd);
        flow.navigate("show_scene");
        return flow;
    }
}
