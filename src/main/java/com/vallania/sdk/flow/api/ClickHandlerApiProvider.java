/*
 * Turns click API calls from the component flow into a click on the ad held in the context under
 * "show_ad". execute chooses a click URL by method name: the video click-through, the end-card
 * companion, the first icon, or a "clickUrl" message parameter. The ad-choices paths open a URL
 * straight in the native browser. The other paths go through prepareClick, which builds a
 * click-data map, and then executeClick, which hands that map to ClickExecutor with an ordered
 * list of UrlActions. Results go through a wrapper that stamps the elapsed time on them.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdFallback;
import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.ClickConfig;
import com.vallania.sdk.base.common.ClickExecutor;
import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ClickEvent;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.model.config.RedirectConfig;
import com.vallania.sdk.base.common.util.AdEventHandler;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 处理点击行为的统一API提供者
 */
public class ClickHandlerApiProvider implements ApiProvider {

    /**
     * These names are matched against the method argument of execute; any other name gets a "not
     * support method" result.
     */
    private static final String METHOD_HANDLE_AD_VIDEO_CLICK = "handleVideoClick";
    private static final String METHOD_HANDLE_AD_END_CARD_CLICK = "handleEndCardClick";
    private static final String METHOD_HANDLE_AD_CHOICES_CLICK = "handleAdChoicesClick";
    private static final String METHOD_HANDLE_URL_CLICK = "handleUrlClick";
    private static final String METHOD_HANDLE_MAX_CHOICES_CLICK = "handleMaticooChoicesClick";

    @Override
    public final void execute( String method,  Object data, ComponentMessage message,
                                 ComponentContext context, boolean priorExecution,
                                 ApiResultCallback callback) {

        // The wrapper holds the callback only weakly, so a result that arrives after the caller
        // has dropped every other reference to the callback is silently discarded.
        final WeakReference selfReference = new WeakReference(callback);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handle click start, method = " + method);
        // The time is taken before any work starts, so cost covers the whole click. For example, a
        // start at 1000 ms and a result at 1350 ms give a cost of 350.
        final long costTimeStart = System.currentTimeMillis();

        // 包装原始回调，确保所有操作都在WeakReference有效时执行
        ApiResultCallback wrappedCallback = new ApiResultCallback<ClickEvent>() {
            @Override
            public void onResult( ClickEvent clickEvent) {
                ApiResultCallback ref = (ApiResultCallback) selfReference.get();
                // If the callback has been collected, the event is dropped and its cost is never
                // set.
                if (ref != null) {
                    clickEvent.cost = System.currentTimeMillis() - costTimeStart;
                    ref.onResult(clickEvent);
                }
            }
        };

        try {
            // A context value that is not an AdResponse throws ClassCastException, which the outer
            // catch reports as a failure event carrying the exception text.
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (adResponse == null) {
                String errorMsg = "handle click method, adResponse is null, methodName = " + method;
                wrappedCallback.onResult(new ClickEvent("", errorMsg));
                return;
            }

            // This method is checked before the switch and opens a fixed landing page in the
            // native browser, skipping prepareClick. A failure is reported with that same page as
            // the event's URL.
            if (TextUtils.equals(method, METHOD_HANDLE_MAX_CHOICES_CLICK)) {
                try {
                    final String landPageUrl = "https://www.adnetwork.example/";
                    adResponse.getOrt();
                    openNativeBrowser(landPageUrl, wrappedCallback);
                } catch (Exception e) {
                    wrappedCallback.onResult(new ClickEvent("https://www.adnetwork.example/", e.toString()));
                }
                return;
            }

            // A null method fails the equals check above and makes the switch throw
            // NullPointerException, which the outer catch turns into a failure event.
            switch (method) {
                case METHOD_HANDLE_AD_VIDEO_CLICK:
                    videoClick(adResponse, wrappedCallback);
                    break;
                case METHOD_HANDLE_AD_END_CARD_CLICK:
                    endCardClick(adResponse, wrappedCallback);
                    break;
                case METHOD_HANDLE_AD_CHOICES_CLICK:
                    adChoicesClick(adResponse, wrappedCallback);
                    break;
                case METHOD_HANDLE_URL_CLICK:
                    // The URL is read only from message.params under "clickUrl" and only when it
                    // is a String. A missing message, missing params or a non-String value all
                    // lead to the empty-URL failure below.
                    String clickUrl = null;
                    if (message != null) {
                        HashMap dataObj = message.params;
                        if (dataObj != null) {
                            Object obj = dataObj.get("clickUrl");
                            if (obj != null && obj instanceof String) {
                                clickUrl = (String) obj;
                            }
                        }
                    }
                    // TextUtils.isEmpty is true for both null and "", so either value ends the
                    // call with a failure event.
                    if (TextUtils.isEmpty(clickUrl)) {
                        wrappedCallback.onResult(new ClickEvent("", "handleUrlClick, but clickUrl is null"));
                        return;
                    }
                    prepareClick(adResponse, clickUrl, wrappedCallback);
                    break;
                default:
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ClickHandlerApiProvider Unknown method: " + method);
                    wrappedCallback.onResult(new ClickEvent("", "not support method: " + method));
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ClickHandlerApiProvider execute failed: " + method, e);
            wrappedCallback.onResult(new ClickEvent("", e.toString()));
        }
    }

    /**
     * Uses the video's click-through URL and sends it through the full prepareClick flow.
     */
    private static void videoClick( AdResponse adResponse,  ApiResultCallback callback) {
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            callback.onResult(new ClickEvent("", "handleAdEndCardClick, but videoResponse in adResponse is null"));
            return;
        }
        String clickUrl = videoResponse.getClickThroughUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            callback.onResult(new ClickEvent("", "handleAdVideoClick, but clickUrl in videoResponse is null"));
            return;
        }
        prepareClick(adResponse, clickUrl, callback);
    }

    /**
     * A non-empty companion click-through URL takes precedence over the video's. For example,
     * video "a" with companion "b" gives "b", and an empty companion URL falls back to "a".
     */
    public static void endCardClick( AdResponse adResponse,  ApiResultCallback callback) {
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            callback.onResult(new ClickEvent("", "handleAdEndCardClick, but videoResponse in adResponse is null"));
            return;
        }
        String clickUrl = videoResponse.getClickThroughUrl();
        Companion companion = videoResponse.getCompanion();
        if (companion != null && !TextUtils.isEmpty(companion.getClickThroughUrl())) {
            clickUrl = companion.getClickThroughUrl();
        }
        if (TextUtils.isEmpty(clickUrl)) {
            callback.onResult(new ClickEvent("", "handleAdEndCardClick, but clickUrl in companion is null"));
            return;
        }
        prepareClick(adResponse, clickUrl, callback);
    }

    /**
     * Only the first icon is considered, and its URL opens directly in the native browser instead
     * of going through ClickExecutor and its action order.
     */
    public static void adChoicesClick( AdResponse adResponse,  ApiResultCallback callback) {
        VideoResponse videoResponse = adResponse.getVideoResponse();
        if (videoResponse == null) {
            callback.onResult(new ClickEvent("", "handleAdChoicesClick, but videoResponse in adResponse is null"));
            return;
        }
        Icon[] icons = videoResponse.getIcon();
        if (icons == null || icons.length == 0) {
            callback.onResult(new ClickEvent("", "handleAdEndCardClick, but icons in videoResponse is null or empty"));
            return;
        }
        Icon icon = icons[0];
        if (icon == null) {
            callback.onResult(new ClickEvent("", "handleAdEndCardClick, but icon in icons is null"));
            return;
        }
        String clickUrl = icon.getClickThroughUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            callback.onResult(new ClickEvent("", "handleAdVideoClick, but clickUrl in icon is null"));
            return;
        }
        adResponse.getOrt();
        openNativeBrowser(clickUrl, callback);
    }

    /**
     * Opens a URL only when UrlAction.OPEN_NATIVE_BROWSER.canHandle accepts it. A refused URL
     * throws UnsupportedUrlException, and the catch turns it into a failure event with the URL and
     * the exception text.
     */
    public static void openNativeBrowser( String url,  ApiResultCallback callback) {
        Context context = AppContextProvider.getInstance().getContext();
        try {
            Uri uri = Uri.parse(url);
            String reason = "Unable to load native browser url: " + uri;
            if (UrlAction.OPEN_NATIVE_BROWSER.canHandle(uri)) {
                AdEventHandler.startActivity(context, new Intent(Intent.ACTION_VIEW, uri), reason);
                // On success the action name is reported, and the same URL serves as both the
                // click URL and the final URL.
                callback.onResult(new ClickEvent(UrlAction.OPEN_NATIVE_BROWSER.name(), url, url));
            } else {
                throw new com.vallania.sdk.base.common.exception.UnsupportedUrlException("Browser not support " + uri);
            }
        } catch (Exception e) {
            callback.onResult(new ClickEvent(url, e.toString()));
        }
    }

    /**
     * Only non-empty optional fields are put into the map, so executeClick can use containsKey to
     * tell a supplied value from an absent one.
     */
    public static void prepareClick( AdResponse adResponse,  String clickUrl,  ApiResultCallback callback) {
        try {
            HashMap clickData = new HashMap();
            clickData.put("clickUrl", clickUrl);
            if (!TextUtils.isEmpty(adResponse.getFinalUrl())) {
                clickData.put("finalUrl", adResponse.getFinalUrl());
            }
            if (!TextUtils.isEmpty(adResponse.getDefaultUrl())) {
                clickData.put("defaultUrl", adResponse.getDefaultUrl());
            }
            if (!TextUtils.isEmpty(adResponse.getBundle())) {
                clickData.put("bundleId", adResponse.getBundle());
            }

            if (!TextUtils.isEmpty(adResponse.getLandingPageUrl())) {
                clickData.put("landingPageUrl", adResponse.getLandingPageUrl());
            }

            // 原生点击跳转顺序
            if (!TextUtils.isEmpty(adResponse.getClickNativeSequence())) {
                // The native sequence is stored under "clickAction", the key that executeClick
                // parses into the UrlAction order.
                clickData.put("clickAction", adResponse.getClickNativeSequence());
            }
            // web点击跳转顺序
            if (!TextUtils.isEmpty(adResponse.getClickWebViewSequence())) {
                clickData.put("clickWebViewAction", adResponse.getClickWebViewSequence());
            }

            // Redirect settings are optional. Any exception while reading them leaves
            // redirectTimes and redirectTimeOut out of the map, and the click still proceeds.
            try {
                RedirectConfig config = SettingsHolder.INSTANCE.getSettings().redirectConfig;
                clickData.put("redirectTimes", config.redirectTimes);
                // The timeout is widened to long before boxing, so the map holds a Long, not an
                // Integer.
                clickData.put("redirectTimeOut", (long) config.redirectTimeOut);
            } catch (Exception ignored) {
            }
            // This entry is put unconditionally, unlike the checked fields above.
            clickData.put("clickSrcOrt", adResponse.getOrt());
            executeClick(clickData, callback);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickHandlerApiProvider] handleClick failed: " + e);
        }
    }

    /**
     * Checks the URL, builds a ClickConfig from the click data, and starts ClickExecutor. Outcomes
     * come back through the AdFallback listener, while exceptions thrown here are only logged.
     */
    public static void executeClick( HashMap clickData,  ApiResultCallback callback) {
        try {

            String clickUrl = (String) clickData.get("clickUrl");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handleClick, clickUrl = " + clickUrl);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handleClick, clickData = " + clickData);

            if (TextUtils.isEmpty(clickUrl)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handleClick, clickUrl is empty, click false");
                callback.onResult(new ClickEvent("", "handleClick, clickUrl is empty, click false"));
                return;
            }

            // prepareClick never puts "creativeId", so clicks that come through it always use
            // "default".
            String creativeId = (String) clickData.get("creativeId");
            if (TextUtils.isEmpty(creativeId)) {
                creativeId = "default";
            }

            // On failure the listener reports the original click URL and the last action that
            // failed. On success it reports the action used, the original URL and the URL finally
            // reached.
            AdFallback adFallback = new AdFallback() {

                @Override public void onFailed( String finalUrl,  UrlAction urlAction) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "click url click failed, url = " + finalUrl + "  lastFailedUrlAction = " + urlAction.name());
                    callback.onResult(new ClickEvent(clickUrl, "click failed, lastFailedUrlAction = " + urlAction.name()));
                }

                @Override public void onSuccess( String finalUrl,  UrlAction urlAction) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "click url click success, url = " + finalUrl + "  urlAction = " + urlAction.name());
                    callback.onResult(new ClickEvent(urlAction.name(), clickUrl, finalUrl));
                }
            };

            ClickConfig webViewConfig = new ClickConfig();
            webViewConfig.creativeId = creativeId;
            webViewConfig.clickData = clickData;
            webViewConfig.listener = adFallback;

            // 设置跳转顺序
            if (clickData.containsKey("clickAction")) {
                String clickAction = (String) clickData.get("clickAction");
                List urlActions = UrlAction.parse(clickAction);
                if (urlActions.isEmpty()) {
                    urlActions = UrlAction.DEFAULT_ORDER;
                }
                webViewConfig.actions.clear();
                webViewConfig.actions.addAll(urlActions);
            } else {
                webViewConfig.actions.clear();
                webViewConfig.actions.addAll(UrlAction.DEFAULT_ORDER);
            }

            Context context = AppContextProvider.getInstance().getContext();
            new ClickExecutor(webViewConfig).execute(context, clickUrl);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickHandlerApiProvider] handle failed: " + e);
        }
    }
}
