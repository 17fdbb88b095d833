/*
 * Web view client that turns page lifecycle, error, render-crash and navigation events of an MRAID
 * view into calls on the owning MraidController and its component listener. The callback-driven
 * handlers reach the controller through the view's callback, cast to MraidCallbackAdapter, and
 * skip their controller work when that callback is null. Page start and finish toggle the
 * pageFinished flag on the view and on the controller's visibility controller, and the first
 * finish that finds the controller ready to track fires load success. Requests for mraid.js and
 * the favicon are answered locally, other resources are looked up in WebResourceCache, and
 * navigations go to the expanded view or are posted as OpenUrlTask clicks.
 */
package com.vallania.sdk.base.common.mraid;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.executor.MainExecutorHolder;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.setting.AppSettings;
import com.vallania.sdk.base.common.setting.SettingUpdateTask;
import com.vallania.sdk.base.common.setting.SettingsRegistry;
import com.vallania.sdk.base.common.util.SdkUtil;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;
import com.vallania.sdk.base.common.webview.WebResourceCache;
import com.vallania.sdk.flow.model.ComponentError;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class MraidWebViewClient extends BaseWebViewClient {
    /**
     * The MRAID view whose callback, pageFinished flag and injectMraid flag these handlers use.
     */
    public final MraidWebView webView;

    public MraidWebViewClient(MraidWebView mraidWebView) {
        this.webView = mraidWebView;
    }

    @Override // com.vallania.sdk.base.common.webview.BaseWebViewClient
    public final void onCheckedAuto(String str) {
        ComponentListener componentListener;
        MraidCallback mraidCallback = this.webView.callback;
        // The string is forwarded unchanged; it is dropped when there is no callback or no
        // listener.
        if (mraidCallback == null || (componentListener = ((MraidCallbackAdapter) mraidCallback).controller.componentListener) == null) {
            return;
        }
        componentListener.onCheckedAuto(str);
    }

    @Override // com.vallania.sdk.base.common.webview.BaseWebViewClient, android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Set before the callback check, so the flag is true even for a view with no controller.
        this.webView.pageFinished = true;
        MraidCallback mraidCallback = this.webView.callback;
        if (mraidCallback != null) {
            // The finished view is cast so it can be compared below with each overlay's own web
            // view.
            MraidWebView mraidWebView = (MraidWebView) webView;
            MraidController mraidController = ((MraidCallbackAdapter) mraidCallback).controller;
            // Once the render process has gone, finish events cause no listener calls, readiness
            // handling or overlay refresh.
            if (!mraidController.renderProcessGone) {
                ComponentListener componentListener = mraidController.componentListener;
                if (componentListener != null) {
                    componentListener.onPageFinished(str);
                }
                mraidController.visibilityController.setPageFinished(true);
                // readyNotified lets this block run at most once per controller, even when several
                // pages or overlay views finish; onPageStarted does not reset it.
                if (mraidController.isReadyToTrack() && !mraidController.readyNotified) {
                    TimeoutTask timeoutTask = mraidController.timeoutTask;
                    if (timeoutTask != null) {
                        // The pending load timeout is removed from the main-thread handler so it
                        // no longer runs after success has been reported.
                        MainExecutorHolder.INSTANCE.handler.removeCallbacks(timeoutTask);
                    }
                    mraidController.readyNotified = true;
                    ComponentListener listener = mraidController.componentListener;
                    if (listener != null) {
                        listener.onLoadSuccess();
                    }
                    // onAdShow follows onLoadSuccess right away only when the ad is already
                    // visible.
                    if (mraidController.isAdVisible() && listener != null) {
                        listener.onAdShow();
                    }
                }
                ExpandOverlay expandOverlay = mraidController.expandOverlay;
                // Only the overlay whose own web view just finished is refreshed; the expand
                // overlay is checked before the secondary one.
                if (expandOverlay != null && mraidWebView == expandOverlay.webView) {
                    mraidController.refreshOverlay(expandOverlay);
                } else {
                    ExpandOverlay expandOverlay2 = mraidController.secondaryOverlay;
                    if (expandOverlay2 != null && mraidWebView == expandOverlay2.webView) {
                        mraidController.refreshOverlay(expandOverlay2);
                    }
                }
            }
        }
        // Runs on every finish, even without a callback or after a render crash.
        webView.setFocusableInTouchMode(true);
    }

    @Override // com.vallania.sdk.base.common.webview.BaseWebViewClient, android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        // Clearing the flag means a navigation or reload must finish again before pageFinished is
        // true; readyNotified is left as it is.
        this.webView.pageFinished = false;
        MraidCallback mraidCallback = this.webView.callback;
        if (mraidCallback != null) {
            ((MraidCallbackAdapter) mraidCallback).controller.visibilityController.setPageFinished(false);
        }
    }

    /**
     * This older error overload only delegates to the base class; controller reporting happens in
     * the WebResourceRequest overload at the end.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
    }

    @Override // com.vallania.sdk.base.common.webview.BaseWebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        MraidCallback mraidCallback = this.webView.callback;
        if (mraidCallback != null) {
            boolean isForMainFrame = webResourceRequest.isForMainFrame();
            int statusCode = webResourceResponse.getStatusCode();
            String reasonPhrase = webResourceResponse.getReasonPhrase();
            String uri = webResourceRequest.getUrl().toString();
            MraidController mraidController = ((MraidCallbackAdapter) mraidCallback).controller;
            // Errors for urls that SdkUtil.isInvalidUrl rejects against the controller's originUrl
            // are dropped before the listener or the log sees them.
            if (SdkUtil.isInvalidUrl(uri, mraidController.originUrl)) {
                return;
            }
            ComponentListener componentListener = mraidController.componentListener;
            if (componentListener != null) {
                // The listener hears every accepted error, for the main frame and sub-resources
                // alike.
                componentListener.onWebViewReceivedHttpError(isForMainFrame, reasonPhrase, uri, statusCode);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("webViewReceivedHttpError :");
            sb.append(statusCode);
            sb.append(" Description:");
            sb.append(reasonPhrase);
            String sb2 = sb.toString();
            mraidController.logMessage(sb2);
            // errorReported is shared with the SSL path, so only the first such error triggers the
            // update check and error action. Sub-resource errors do not use up that one chance.
            if (isForMainFrame && mraidController.errorReported.compareAndSet(false, true)) {
                AppSettings settingManager = SettingsRegistry.appSettings;
                ExecutorManager.executeInBackground(new SettingUpdateTask(settingManager, false, "webViewHttpError"), "AppSetting_checkUpdate");
                // With httpErrorAction 1, error 40000 carrying the logged message is reported if
                // the ad is already visible and shown as an error otherwise; any other value
                // leaves the ad as it is.
                if (settingManager.config.httpErrorAction == 1) {
                    if (mraidController.isAdVisible()) {
                        mraidController.reportError(new ComponentError(40000, sb2));
                    } else {
                        mraidController.showError(new ComponentError(40000, sb2));
                    }
                }
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        MraidCallback mraidCallback = this.webView.callback;
        if (mraidCallback != null) {
            int primaryError = sslError.getPrimaryError();
            String obj = sslError.getCertificate().toString();
            String url = sslError.getUrl();
            MraidController mraidController = ((MraidCallbackAdapter) mraidCallback).controller;
            StringBuilder sb = new StringBuilder();
            sb.append("webViewReceivedHttpError primaryError:");
            sb.append(primaryError);
            sb.append(" certificate:");
            sb.append(obj);
            String sb2 = sb.toString();
            // Unlike the HTTP path, the message is logged before the isInvalidUrl filter, so
            // filtered SSL errors still reach the log.
            mraidController.logMessage(sb2);
            if (SdkUtil.isInvalidUrl(url, mraidController.originUrl)) {
                return;
            }
            ComponentListener componentListener = mraidController.componentListener;
            if (componentListener != null) {
                componentListener.onWebViewReceivedSslError(primaryError, obj, url);
            }
            // There is no main-frame test here, so the first accepted SSL error for any resource
            // uses up the shared errorReported flag.
            if (!mraidController.errorReported.compareAndSet(false, true)) {
                return;
            }
            AppSettings settingManager = SettingsRegistry.appSettings;
            ExecutorManager.executeInBackground(new SettingUpdateTask(settingManager, false, "webViewSslError"), "AppSetting_checkUpdate");
            // sslErrorAction works like httpErrorAction: 1 reports the error when the ad is
            // visible and shows it otherwise.
            if (settingManager.config.sslErrorAction == 1) {
                if (mraidController.isAdVisible()) {
                    mraidController.reportError(new ComponentError(40000, sb2));
                } else {
                    mraidController.showError(new ComponentError(40000, sb2));
                }
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        try {
            // The crashed view is detached and destroyed only when its parent is a ViewGroup; a
            // view without one is neither removed nor destroyed.
            if (webView != null && webView.getParent() != null && (webView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            }
            MraidCallback mraidCallback = this.webView.callback;
            if (mraidCallback != null) {
                MraidController mraidController = ((MraidCallbackAdapter) mraidCallback).controller;
                // Setting renderProcessGone makes later onPageFinished calls skip all controller
                // work.
                mraidController.renderProcessGone = true;
                ComponentListener componentListener = mraidController.componentListener;
                if (componentListener != null) {
                    // The boolean tells the listener whether the crash came after the ad was both
                    // visible and reported as loaded.
                    componentListener.onRenderProcessGone(renderProcessGoneDetail, mraidController.isAdVisible() && mraidController.readyNotified);
                }
                // Returning true on every path, including after an exception, tells the system the
                // crash was handled, so the app process is not killed.
                return true;
            }
            return true;
        } catch (Exception unused) {
            return true;
        }
    }

    @Override // com.vallania.sdk.base.common.webview.BaseWebViewClient, android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            if (webResourceRequest != null && webResourceRequest.getUrl() != null) {
                Uri url = webResourceRequest.getUrl();
                // Any path containing mraid.js is answered with a local response, so the script is
                // not fetched from the network.
                if (!TextUtils.isEmpty(webResourceRequest.getUrl().getPath()) && url.getPath().contains("mraid.js")) {
                    if (this.webView.injectMraid) {
                        String str = MraidScriptHolder.MRAID_JS;
                        return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(str.getBytes()));
                    }
                    // With injection off an empty script is still returned, keeping the mraid.js
                    // request off the network.
                    return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream("".getBytes()));
                } else if ("/favicon.ico".equals(url.getPath())) {
                    // Serve a blank 1x1 image instead of fetching the favicon
                    Bitmap createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 50 has no effect; the bitmap is
                    // recycled once its bytes are in the stream.
                    createBitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
                    createBitmap.recycle();
                    return new WebResourceResponse("image/png", null, new BufferedInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray())));
                } else {
                    String replace = webResourceRequest.getUrl().toString();
                    // Other requests are looked up in WebResourceCache by full url first; a miss
                    // falls back to the string-url shouldInterceptRequest overload.
                    WebResourceResponse b = WebResourceCache.getCachedResponse(replace);
                    return b == null ? shouldInterceptRequest(webView, replace) : b;
                }
            }
            // A request with no url falls through to the base class.
            return super.shouldInterceptRequest(webView, webResourceRequest);
        } catch (Exception e) {
            // Any failure is rethrown unchecked rather than answered with null.
            throw new RuntimeException(e);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        MraidCallback mraidCallback = this.webView.callback;
        if (mraidCallback != null) {
            MraidController mraidController = ((MraidCallbackAdapter) mraidCallback).controller;
            // Store links and non-web schemes are handled as a click; other urls load in the expanded view
            handleAsClick:
            {
                // Expanded mode keeps http and https navigations inside the expanded web view; an
                // empty url skips the scheme tests and is loaded there too.
                if (mraidController.useExpandedWebView) {
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            Uri parse = Uri.parse(str);
                            // Example: a market: url, or an https url whose host is
                            // play.google.com, breaks to the click path.
                            if ("market".equalsIgnoreCase(parse.getScheme()) || "play.google.com".equalsIgnoreCase(parse.getHost())) {
                                break handleAsClick;
                            }
                        } catch (Exception unused) {
                        }
                        try {
                            Uri parse = Uri.parse(str);
                            // Example: a tel: url has a non-web scheme and also goes to the click
                            // path; parse failures are ignored, so such a url falls through to the
                            // expanded view.
                            if (!"http".equalsIgnoreCase(parse.getScheme()) && !"https".equalsIgnoreCase(parse.getScheme())) {
                                break handleAsClick;
                            }
                        } catch (Exception unused) {
                        }
                    }
                    WebView webView2 = mraidController.expandedWebView;
                    if (webView2 != null) {
                        webView2.loadUrl(str);
                        return true;
                    }
                    // With no expanded view the url is still reported as handled, so nothing
                    // loads.
                    return true;
                }
            }
            try {
                // Outside expanded mode, and for the store and non-web urls above, the url is
                // posted as an OpenUrlTask with openInternally false, which lets it reach the
                // internal browser.
                mraidController.postTask(new OpenUrlTask(mraidController, false, str));
                return true;
            } catch (Exception e) {
                DeveloperLog.LogE("shouldOverrideUrlLoading error: ", e);
                // True is returned even when posting fails, so the WebView does not load the url
                // itself.
                return true;
            }
        }
        // Without a callback, false lets the WebView load the url normally.
        return false;
    }

    @Override // com.vallania.sdk.base.common.webview.BaseWebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        MraidCallback mraidCallback = this.webView.callback;
        if (mraidCallback != null) {
            boolean isForMainFrame = webResourceRequest.isForMainFrame();
            int errorCode = webResourceError.getErrorCode();
            // Null descriptions and urls become empty strings before the adapter gets the error
            // with its main-frame flag and code.
            String charSequence = webResourceError.getDescription() != null ? webResourceError.getDescription().toString() : "";
            String uri = webResourceRequest.getUrl() != null ? webResourceRequest.getUrl().toString() : "";
            ((MraidCallbackAdapter) mraidCallback).onReceivedError(isForMainFrame, charSequence, uri, errorCode);
        }
    }
}
