/*
 * Turns the lifecycle callbacks of an end-card web view into log lines and tracking events. Each
 * event is tagged with whether the companion's end card loads as MRAID or plain HTML, and with its
 * end-card type. onLoadStart stamps loadStartTime, which onAdLoaded and the load-failure reports
 * later use to time the load. The flags renderProcessGone and loadSucceeded are shared by
 * onLoadFailed, onAdLoaded and onRenderProcessGone, so a render-process loss reports a load
 * failure only when neither a failure nor a success was seen first. Callbacks that do work wrap it
 * in try/catch and log any Exception instead of passing it to the caller.
 */
package com.vallania.sdk.base.common.endcard;

import android.os.SystemClock;
import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.ads.banner.LogMessageBuilder;
import com.vallania.sdk.base.common.banner.WebViewComponentListener;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.track.TrackReporter;

import java.util.Locale;

public class EndCardWebViewComponent implements WebViewComponentListener {
    public final Companion companion;
    public final FlowContext context;
    public final AdResponse adResponse;

    /**
     * Monotonic start time from SystemClock.elapsedRealtime, set in onLoadStart; it stays 0 until
     * then, so a duration computed before any load start equals the whole time since boot.
     */
    public long loadStartTime;

    /**
     * Set by onLoadFailed as well as by onRenderProcessGone, so it also marks an ordinary load
     * failure; once true, onRenderProcessGone no longer reports a load failure.
     */
    public boolean renderProcessGone = false;
    /**
     * Set only by onAdLoaded; once true, a later render-process loss does not report a load
     * failure.
     */
    public boolean loadSucceeded = false;

    public EndCardWebViewComponent(Companion companion, AdResponse adResponse, FlowContext context) {
        this.companion = companion;
        this.context = context;
        this.adResponse = adResponse;
    }

    @Override
    public final void onReady() {
    }

    @Override
    public void onHide() {
    }

    /**
     * 展示异常回调
     */
    @Override
    public void onShowFailed(final ComponentError error, boolean isShowing) {
        // Only logs; isShowing is not used here.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent]  callbackAdShowFailed, error: " + error);
    }

    @Override
    public final void reportAdStart() {
        TrackReporter.reportAdStart(adResponse, context);
    }

    /**
     * 在这里标识了loadfailed
     */
    @Override
    public final void onLoadFailed(ComponentError error) {
        try {
            // Set before reporting, so the flag holds even if the report throws. A null error
            // makes error.getMessage() throw, which ends in the catch below with the flag already
            // set.
            renderProcessGone = true;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent]  callbackAdLoadFailed, error: " + error);
            TrackReporter.reportLoadFailed(companion, error.getMessage(), loadStartTime, context);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onLoadStart Failed: ", e));
        }
    }
    /**
     * 广告加载出来时的回调
     */
    @Override
    public final void onAdLoaded() {
        try {
            loadSucceeded = true;
            DeveloperLog.LogD("AdView", "callbackAdLoad");
            int mEndCardType = companion.getEndCardType();
            // Any endCardMraid value other than 1 counts as HTML; for example, 0 and 2 both give
            // "html".
            int mMraid = companion.getEndCardMraid() == 1 ? 1 : 0;
            // duration uses the same monotonic clock as loadStartTime, so changes to the wall
            // clock do not skew it; a start at 10000 and a load at 12500 give 2500 ms.
            TrackManager.getInstance().track(new TrackEvent(context, "endcard_load_success")
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("duration", SystemClock.elapsedRealtime() - loadStartTime));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onLoadStart Failed: ", e));
        }
    }

    /**
     * 加载开始时
     */
    @Override
    public final void onLoadStart() {
        try {
            int mEndCardType = companion.getEndCardType();
            int mMraid = companion.getEndCardMraid() == 1 ? 1 : 0;
            // Stamped before the events are sent, so onAdLoaded measures from this point.
            loadStartTime = SystemClock.elapsedRealtime();
            // start_time uses wall-clock System.currentTimeMillis, unlike loadStartTime. Each
            // event reads the clock on its own, so the two start_time values may differ slightly.
            TrackManager.getInstance().track(new TrackEvent(context, "endcard_load_start")
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("start_time", System.currentTimeMillis()));
            // Same parameters as the event above, sent under a second event name.
            TrackManager.getInstance().track(new TrackEvent(context, "web_load_start")
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("start_time", System.currentTimeMillis()));
            TrackingApiProvider.callApi(context, "trackAdLoad");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onLoadStart Failed: ", e));
        }
    }

    @Override
    public void onPageStarted(String url) {
    }

    /**
     * 网页加载加载完毕
     */
    @Override
    public final void onPageFinished(String url) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent] onPageFinished ");
            // Same rule as the other callbacks, kept as a boolean: only an endCardMraid of exactly
            // 1 reports "mraid".
            boolean mWebLoadMraidType = companion.getEndCardMraid() == 1;
            int mEndCardType = companion.getEndCardType();
            TrackManager.getInstance().track(new TrackEvent(context, "web_page_finished")
                    .putParam("web_load_type", mWebLoadMraidType ? "mraid" : "html")
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("webview_url", url));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onPageFinished Failed: ", e));
        }
    }

    @Override
    public final void onReceivedError(boolean isMainFrame, String desc, String url, int code) {
        try {
            // The default locale is used here only for the log line; it can change how %d renders
            // the error code.
            String message = String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s", isMainFrame, code, desc, url);
            int mEndCardType = companion.getEndCardType();
            int mMraid = companion.getEndCardMraid() == 1 ? 1 : 0;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent]  onWebViewReceivedError msg: " + message);
            TrackManager.getInstance().track(new TrackEvent(context, "webview_received_error")
                    .putParam("is_main_frame", isMainFrame)
                    .putParam("error_code", code)
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putParam("describe", desc)
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("webview_url", url));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onWebViewReceivedError Failed: ", e));
        }

    }

    @Override
    public final void onReceivedHttpError(boolean isMainFrame, String desc, String url, int code) {
        try {
            int mEndCardType = companion.getEndCardType();
            int mMraid = companion.getEndCardMraid() == 1 ? 1 : 0;
            // Same message format as onReceivedError; the tracked event differs from that one only
            // in its name and parameter order.
            String message = String.format(Locale.getDefault(), "isMainFrame:%b, errorCode:%d, desc:%s, url:%s", isMainFrame, code, desc, url);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent]  onWebViewReceivedHttpError msg: " + message);
            TrackManager.getInstance().track(new TrackEvent(context, "webview_received_http_error")
                    .putParam("is_main_frame", isMainFrame)
                    .putParam("error_code", code)
                    .putParam("describe", desc)
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("webview_url", url));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onWebViewReceivedHttpError Failed: ", e));
        }
    }

    @Override
    public final void onReceivedSslError(int code, String desc, String url) {
        try {
            int mEndCardType = companion.getEndCardType();
            int mMraid = companion.getEndCardMraid() == 1 ? 1 : 0;
            // In the log the code is labelled primaryError and desc is labelled certificate, while
            // the event sends them as error_code and describe; no is_main_frame value is sent.
            String message = String.format(Locale.getDefault(), "primaryError:%d, certificate:%s, url:%s", code, desc, url);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent]  onWebViewReceivedSSLError msg: " + message);
            TrackManager.getInstance().track(new TrackEvent(context, "webview_received_ssl_error")
                    .putParam("error_code", code)
                    .putParam("describe", desc)
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putParam("webview_url", url));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onWebViewReceivedSSLError Failed: ", e));
        }
    }

    @Override
    public void onRenderProcessGone(RenderProcessGoneDetail detail, boolean isShowing) {
        try {
            int mEndCardType = companion.getEndCardType();
            int mMraid = companion.getEndCardMraid() == 1 ? 1 : 0;
            // Reports a load failure only when onLoadFailed has not run, no earlier render loss
            // was seen, and onAdLoaded has not run. For example, a loss after a successful load
            // sends only the web_render_gone event.
            if (!renderProcessGone && !loadSucceeded) {
                TrackReporter.reportLoadFailed(companion, "load failed render process gone error", loadStartTime, context);
            }
            // Set after the check, so repeated render losses report the load failure at most once.
            renderProcessGone = true;
            DeveloperLog.LogD("AdView", "onRenderProcessGone, isShowing: " + isShowing);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent] onRenderProcessGone isShowing: " + isShowing);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent] onRenderProcessGone isCrash: " + (detail != null && detail.didCrash()));
            // status is unknown when detail is null, crash when didCrash() is true, and system
            // otherwise.
            String status = "unknown";
            if (detail != null) {
                status = detail.didCrash() ? "crash" : "system";
            }
            TrackManager.getInstance().track(new TrackEvent(context, "web_render_gone")
                    .putParam("web_load_type", mMraid == 1 ? "mraid" : "html")
                    .putParam("status", status)
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("endcard_is_showing", isShowing));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onRenderProcessGone Failed: ", e));
        }
    }

    @Override
    public final void onAutoCheck(String url) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardWebViewComponent]  onCheckedAuto url: " + url);
            boolean mWebLoadMraidType = companion.getEndCardMraid() == 1;
            int mEndCardType = companion.getEndCardType();
            // auto_url carries the URL that the web view reported for this check.
            TrackManager.getInstance().track(new TrackEvent(context, "web_auto")
                    .putParam("web_load_type", mWebLoadMraidType ? "mraid" : "html")
                    .putExtra("endcard_webview_type", mEndCardType)
                    .putParam("auto_url", url));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessageBuilder.build("    >> [EndCardWebViewComponent]  onCheckedAuto Failed: ", e));

        }
    }
}
