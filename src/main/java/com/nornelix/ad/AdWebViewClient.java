/*
 * Routes WebView page events for an AlxAdWebView to its MRAID controller and its host callback.
 * When a page starts, the MRAID state is set to loading. The first page finish records the view's
 * on-screen rectangle and runs the MRAID init, state, viewability and ready scripts, and every
 * page finish then reports readiness to the callback. Navigation is intercepted and reported as a
 * click instead of being loaded. Load and SSL errors go to the callback as error text, and a
 * crashed renderer that belongs to this view releases it.
 */
package com.nornelix.ad;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornelix.base.AlxLogLevel;
import com.nornelix.widget.AlxAdWebView;

public final class AdWebViewClient extends WebViewClient {

    /**
     * Shared with the view, whose mraidAdController and callback are read fresh on each event and
     * null-checked before use.
     */
    public final AlxAdWebView adWebView;

    public AdWebViewClient(AlxAdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        MraidAdController mraidAdController = adWebView.mraidAdController;
        if (mraidAdController != null) {
            try {
                MraidJsExecutor jsExecutor = mraidAdController.jsExecutor;
                if (jsExecutor != null) {
                    // Setting loading here makes the first-finish block see a non-default state,
                    // so it emits onStateChange('default').
                    jsExecutor.state = "loading";
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        AlxLog.info(AlxLogLevel.MARK, "AlxAdWebView", "onPageFinished:" + url);
        MraidAdController mraidAdController = adWebView.mraidAdController;
        if (mraidAdController != null) {
            try {
                MraidProperties properties = mraidAdController.properties;
                // Only the first finished load reports the default position and readiness
                if (properties != null && properties.defaultRect == null) {
                    // The ad view's global visible rectangle at this moment becomes defaultRect,
                    // the same field that gates this block.
                    Rect rect = new Rect();
                    mraidAdController.adView.getGlobalVisibleRect(rect);
                    mraidAdController.properties.defaultRect = rect;
                    mraidAdController.jsExecutor.runScript(MraidScripts.initScript);
                    MraidJsExecutor stateExecutor = mraidAdController.jsExecutor;
                    // Each script step has its own try, so a failed state change still lets the
                    // viewable and ready events run.
                    try {
                        if (!TextUtils.equals("default", stateExecutor.state)) {
                            stateExecutor.state = "default";
                            // Formats to mraid.onStateChange('default');.
                            stateExecutor.runScript(String.format("mraid.onStateChange('%1$s');", "default"));
                        }
                    } catch (Exception e) {
                        AlxLog.exception("AlxMraidJSExecutor", e);
                    }
                    MraidJsExecutor viewableExecutor = mraidAdController.jsExecutor;
                    try {
                        // %1$b with Boolean.TRUE yields mraid.onViewableChange(true); and the
                        // script is posted rather than run directly.
                        viewableExecutor.postScript(String.format("mraid.onViewableChange(%1$b);", Boolean.TRUE));
                    } catch (Exception e) {
                        AlxLog.exception("AlxMraidJSExecutor", e);
                    }
                    MraidJsExecutor readyExecutor = mraidAdController.jsExecutor;
                    readyExecutor.state = "default";
                    readyExecutor.runScript("mraid.onReady();");
                }
            } catch (Exception e) {
                AlxLog.exception("AlxMraidJSInterface", e);
            }
        }
        // Runs on every page finish, not just the first, so the callback has to cope with repeated
        // onReady calls.
        WebViewCallback callback = adWebView.callback;
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        AlxLog.info(AlxLogLevel.MARK, "AlxAdWebView", "shouldOverrideUrlLoading-0");
        if (request != null && request.getUrl() != null) {
            String url = request.getUrl().toString();
            AlxLog.debug(AlxLogLevel.MARK, "AlxAdWebView", "shouldOverrideUrlLoading-url:" + url);
            WebViewCallback callback = adWebView.callback;
            if (callback != null) {
                callback.onClick(url);
            }
        }
        // Returning true keeps the WebView from loading the URL itself, so the host decides what a
        // click opens; with no callback the navigation is simply dropped.
        return true;
    }

    /**
     * The older string overload behaves the same way: it reports the URL as a click and blocks the
     * load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        AlxLog.info(AlxLogLevel.MARK, "AlxAdWebView", "shouldOverrideUrlLoading:" + url);
        AlxLog.debug(AlxLogLevel.MARK, "AlxAdWebView", "shouldOverrideUrlLoading-url:" + url);
        WebViewCallback callback = adWebView.callback;
        if (callback != null) {
            callback.onClick(url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // The message is errorCode:description, so code -2 with description "host lookup" gives
        // "-2:host lookup"; this fires for subresource failures too, not only the main page.
        String errorMsg = error.getErrorCode() + ":" + error.getDescription().toString();
        AlxLog.error(AlxLogLevel.MARK, "AlxAdWebView", "onReceivedError:  " + errorMsg);
        WebViewCallback callback = adWebView.callback;
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load on any certificate error, and the error text is then passed
        // to the callback.
        handler.cancel();
        AlxLog.error(AlxLogLevel.MARK, "AlxAdWebView", "onReceivedSslError:" + error.toString());
        WebViewCallback callback = adWebView.callback;
        if (callback != null) {
            callback.onError(error.toString());
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        AlxLog.error(AlxLogLevel.ERROR, "AlxAdWebView", "onRenderProcessGone");
        // Only a crash of this client's own view is handled here: releasing it and returning true
        // tells the system the app dealt with it, so the process is not killed; other views get
        // the default handling.
        if (view == adWebView) {
            AlxLog.error(AlxLogLevel.ERROR, "AlxAdWebView", "onRenderProcessGone: view = this");
            adWebView.release();
            return true;
        }
        return super.onRenderProcessGone(view, detail);
    }

}
