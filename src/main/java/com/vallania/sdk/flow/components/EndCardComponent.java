/*
 * Routes the end card of an ad in the flow step "endcard1_display". execute reads the "show_ad"
 * response; when its video response carries a Companion, it asks the executor for a web view with
 * a "get_web_view" message. onWebViewResult then navigates to "endcard1_webview" if that web view
 * is shown; otherwise it reports an unfinished load, requests destruction of the web view and
 * falls back to the native route. showNativeEndCard sends empty or GIF images to
 * "endcard2_display" and hands other images to EndCardRouteChooser on a background thread, which
 * chooses by file cache.
 */
package com.vallania.sdk.flow.components;

import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;
import com.vallania.sdk.track.TrackReporter;

import java.util.Locale;

import org.json.JSONObject;

@SceneComponent("endcard1_display")
public class EndCardComponent extends BaseComponent {

    /**
     * Both are set in execute and read later by showNativeEndCard, which may run from the web view
     * callback.
     */
    public ComponentContext flowContext;
    public AdResponse adResponse;

    @Override
    public final void execute(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent] start (Router)");
            this.componentConfig = config;
            this.flowContext = context;

            // 获取广告响应数据
            this.adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                notifyResult(executor, false,
                        ComponentError.createCustomInternalMsg(
                                30106,
                                "AdResponse is null"
                        ),
                        context);
                return;
            }
            VideoResponse videoResponse = adResponse.getVideoResponse();
            // A missing video response is treated the same as a missing companion.
            Companion companion = videoResponse == null ? null :
                    videoResponse.getCompanion();

            // 有 Companion 时请求 WebView，并在回调中决定路由

            if ( companion != null) {
                ComponentMessage getWebMessage = new ComponentMessage();
                getWebMessage.eventName = "get_web_view";
                getWebMessage.params.put("config", config);
                // The result is expected to be an AdViewController; the route is chosen only when
                // this callback arrives.
                getWebMessage.resultCallback = (key, result) -> {
                    onWebViewResult(context, companion, executor, config, key, result);
                };
                executor.sendMessage(getWebMessage);
            } else {
                // 没有 Companion，直接显示 Native
                showNativeEndCard();
            }
            // Success is reported once routing has started; with a companion, the actual
            // navigation happens later in onWebViewResult.
            notifyResult(executor, true, null, context);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Failed to route endcard", e);
            // 发生异常时销毁 WebView
            if (executor != null && config != null) {
                // Asks the executor to release any web view that the get_web_view request may have
                // created.
                ComponentMessage destroyMessage = new ComponentMessage();
                destroyMessage.eventName = "destroy_web_view";
                destroyMessage.params.put("config", config);
                executor.sendMessage(destroyMessage);
            }
            notifyResult(executor, false,
                    ComponentError.createCustomInternalMsg(
                            30102,
                            "Failed to route endcard " + e.getMessage()
                    ),
                    context);
        }
    }

    /**
     * 处理 WebView 结果
     */
    public final void onWebViewResult(ComponentContext context, Companion companion,
                                 IComponent.ComponentCallback executor, JSONObject config,
                                 String key, Object result) {

        // 判定 WebView 是否已展示
        if (result instanceof AdViewController && ((AdViewController) result).isWebViewShown()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent] Routing to EndCardBannerComponent (WebView)");
            context.navigate("endcard1_webview");
        } else {
            // A result that is not a controller, such as null, goes straight to the native route
            // without a destroy message.
            if (result instanceof AdViewController) {
                AdViewController adViewController = (AdViewController) result;
                boolean webViewLoadFinished = adViewController.isLoadFinished();
                // A web view that never finished loading is reported as a time out, together with
                // the load start time stored in the context.
                if (!webViewLoadFinished) {
                    long loadStart = (Long) context.get("web_view_load_start_time");
                    TrackReporter.reportLoadFailed(companion, "time out", loadStart, flowContext);
                }
                if (executor != null && config != null) {
                    ComponentMessage destroyMessage = new ComponentMessage();
                    destroyMessage.eventName = "destroy_web_view";
                    destroyMessage.params.put("config", config);
                    executor.sendMessage(destroyMessage);
                }
            }
            // WebView 不可用，路由到 Native 展示
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [EndCardComponent] Routing to EndCardNativeComponent (Native View)");
            showNativeEndCard();
        }

    }

    /**
     * 显示 Native EndCard（根据图片格式和本地缓存决定路由）
     */
    public final void showNativeEndCard() {
        // Does nothing until execute has stored a context and a response.
        if (flowContext == null || adResponse == null) return;

        JSONObject jsonBody = adResponse.getJsonBody();
        // A missing body or image_url gives an empty URL, which goes straight to endcard2_display.
        final String imageUrl = jsonBody != null && jsonBody.has("image_url") ? jsonBody.optString("image_url") : "";
        // 判断是静态图片还是GIF
        boolean isGif = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                Uri uri = Uri.parse(imageUrl);
                String lastSegment = uri.getLastPathSegment();
                // Only the last path segment is checked, without regard to case, so a query string
                // does not matter: "/img/Banner.GIF?v=2" gives "Banner.GIF" and counts as a GIF.
                isGif = lastSegment != null && lastSegment.toLowerCase(Locale.US).endsWith(".gif");
            } catch (Exception ignore) {
                // ignore parse error
            }

            // A parse failure leaves isGif false, so the image still goes through the cache check.
            if (!isGif) {
                // 非 GIF：后台检查本地缓存，再决定 endcard1_native 或 endcard2_display
                ExecutorManager.executeInBackground(new EndCardRouteChooser(this, imageUrl), "EndCardComponent");
                return;
            }
        }
        flowContext.navigate("endcard2_display");
    }

}
