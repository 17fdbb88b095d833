/*
 * Drives one creative from load to teardown. load builds the web view through createWebView, which
 * wires in the callback adapter, a click listener and the JavaScript Bridge, then starts the
 * creative and arms the timeout on the main handler. The Bridge gets the creative's requests off
 * the main thread and posts each to the main handler, except useCustomClose. There, expand and
 * resize move a web view into an ExpandOverlay and closeOverlay puts it back. Every native-to-page
 * message goes through evaluate, which drops it for a destroyed or non-MRAID view.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.base.common.executor.MainExecutorHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.WebUrlValidator;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows one web creative (HTML or MRAID) and speaks MRAID with it: it loads the creative into
 * its {@link MraidWebView}, fails a load that times out, tells the creative its state, size and
 * visibility, and carries out its requests (open, close, expand, resize, orientation,
 * visibility), reporting to its {@link ComponentListener}.
 */
public class MraidController {

    public static final String BRIDGE_NAME = "VallaniaMraidBridge";
    /** The base url of creatives given as HTML. */
    public static final String HTML_BASE_URL = "https://localhost/";

    public final Context context;
    public final boolean interstitial;
    public ComponentListener componentListener;
    public MraidWebView webView;
    public MraidWebView expandedWebView;
    public boolean useExpandedWebView;
    public volatile boolean renderProcessGone;
    public volatile boolean readyNotified;
    public boolean internalBrowserEnabled;
    public TimeoutTask timeoutTask;
    /**
     * In milliseconds; it is read only when load posts the timeout, so a change must come before
     * load.
     */
    public long loadTimeoutMs = 15000;
    public final VisibilityController visibilityController = new VisibilityController(this);
    public ExpandOverlay expandOverlay;
    public ExpandOverlay secondaryOverlay;
    /** Where the inline web view was before it moved into the overlay; it goes back on close. */
    private ViewGroup inlineParent;
    private ViewGroup.LayoutParams inlineParams;
    /**
     * The position among the parent's children; closeOverlay clamps it to the parent's child count
     * at that time.
     */
    private int inlineIndex;
    public String originUrl;
    public String baseUrl;
    /**
     * Latches on the first main-frame error, so at most one error is turned into a failure.
     */
    public final AtomicBoolean errorReported = new AtomicBoolean();
    public InternalBrowserDialog internalBrowser;
    /**
     * Written straight from the JavaScript bridge thread rather than posted to the main thread.
     */
    public boolean useCustomClose;
    public boolean destroyed;

    public MraidController(Context context, ComponentListener listener, boolean interstitial) {
        this.context = context;
        this.componentListener = listener;
        this.interstitial = interstitial;
    }

    /**
     * Each view gets its own Bridge registered under BRIDGE_NAME, the name mraid.js looks up on
     * window, and a click listener bound to that view.
     */
    public MraidWebView createWebView(boolean injectMraid) {
        MraidWebView view = new MraidWebView(context);
        view.injectMraid = injectMraid;
        view.callback = new MraidCallbackAdapter(this);
        view.setOnClickListener(new ClickListener(view));
        view.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        return view;
    }

    /**
     * Loads the creative: an http(s) url as it is, anything else as HTML (with the MRAID script
     * when mraid is set), and starts the load timeout.
     */
    public MraidWebView load(String creative, boolean mraid) {
        webView = createWebView(mraid);
        // originUrl is set only on this branch, so it stays null for creatives given as HTML; the
        // url itself is loaded later by a posted task.
        if (WebUrlValidator.isValid(creative)) {
            originUrl = creative;
            baseUrl = creative;
            postTask(new LoadUrlTask(webView, creative));
        } else {
            baseUrl = HTML_BASE_URL;
            String html = creative == null ? "" : creative;
            // Example: with mraid set, the creative <div>ad</div> is loaded as a script tag for
            // mraid.js followed by <div>ad</div>; a creative that already contains the text
            // mraid.js anywhere is left as it is.
            if (mraid && !html.contains("mraid.js")) {
                html = "<script src=\"mraid.js\"></script>" + html;
            }
            // Unlike the url branch, the HTML load starts at once on the calling thread.
            webView.loadDataWithBaseURL(HTML_BASE_URL, html, "text/html", "UTF-8", null);
        }
        // The timeout is armed on both branches after the load starts; destroy removes it from the
        // same handler.
        timeoutTask = new TimeoutTask(this);
        MainExecutorHolder.INSTANCE.handler.postDelayed(timeoutTask, loadTimeoutMs);
        return webView;
    }

    public boolean isReadyToTrack() {
        // This needs the page finished as the visibility controller sees it, not just a live web
        // view.
        return webView != null && !webView.destroyed && visibilityController.pageFinished;
    }

    /** The creative's view is on screen. */
    public boolean isAdVisible() {
        // While an expanded url creative is shown, visibility is judged on its second web view
        // rather than the inline one.
        MraidWebView view = useExpandedWebView && expandedWebView != null ? expandedWebView : webView;
        // isShown checks that the view and its ancestors are visible; being covered or scrolled
        // away is not checked.
        return view != null && !view.destroyed && view.isAttachedToWindow() && view.isShown();
    }

    /** The page is ready: tells the creative where it is shown and that MRAID is ready. */
    public void onPageReady() {
        MraidWebView view = webView;
        if (view == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes go to the page in dp. For example, a screen 1080 px wide at density 2.625 is sent
        // as 411.
        int width = Math.round(metrics.widthPixels / metrics.density);
        int height = Math.round(metrics.heightPixels / metrics.density);
        // Locale.US keeps the digits ASCII in the script. The position is set before fireReady, so
        // mraid.js stores it as the default position while its state is still loading.
        evaluate(view, String.format(Locale.US,
                "mraid.setPlacementType('%s');mraid.setScreenSize(%d,%d);mraid.setCurrentPosition(0,0,%d,%d);"
                        + "mraid.fireReady();mraid.fireViewableChange(%b);",
                interstitial ? "interstitial" : "inline", width, height,
                Math.round(view.getWidth() / metrics.density), Math.round(view.getHeight() / metrics.density), isAdVisible()));
    }

    /** Tells the overlay's creative its new size and state. */
    public void refreshOverlay(ExpandOverlay overlay) {
        // The overlay's size goes to the page in dp. Before the overlay's first layout getWidth is
        // 0, so the page hears 0 by 0 until a later refresh.
        float density = context.getResources().getDisplayMetrics().density;
        evaluate(overlay.webView, String.format(Locale.US, "mraid.setCurrentPosition(0,0,%d,%d);mraid.fireStateChange('%s');",
                Math.round(overlay.getWidth() / density), Math.round(overlay.getHeight() / density),
                overlay.isExpanded() ? "expanded" : "resized"));
    }

    /**
     * Puts the overlay over the activity: full screen when expanded, else at its resize size.
     * With attach set it is added to the activity's content if it is not there yet.
     */
    public void applyOverlay(ExpandOverlay overlay, boolean expanded, boolean attach) {
        overlay.expanded = expanded;
        // An expanded overlay fills its parent; a resized one uses the pixel size that resize
        // stored.
        int width = expanded ? ViewGroup.LayoutParams.MATCH_PARENT : overlay.widthPx;
        int height = expanded ? ViewGroup.LayoutParams.MATCH_PARENT : overlay.heightPx;
        ViewGroup.LayoutParams params = overlay.getLayoutParams();
        // A detached overlay has no layout params, so non-null params mean it is already in a
        // parent and only its size changes.
        if (params != null) {
            params.width = width;
            params.height = height;
            overlay.setLayoutParams(params);
        } else if (attach) {
            Activity activity = getActivity();
            if (activity == null) {
                reportError(new ComponentError(40003, "overlay needs an activity"));
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(overlay, new ViewGroup.LayoutParams(width, height));
            content.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
        refreshOverlay(overlay);
    }

    public void logMessage(String message) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MraidController] " + message);
    }

    /** An error while the ad is shown. */
    public void reportError(ComponentError error) {
        logMessage("reportError " + error);
        // Both error paths work with no listener set; they differ only in calling onShowFailed
        // here and onLoadFailed in showError.
        if (componentListener != null) {
            componentListener.onShowFailed(error);
        }
    }

    /** An error before the ad was shown: the load fails. */
    public void showError(ComponentError error) {
        logMessage("showError " + error);
        if (componentListener != null) {
            componentListener.onLoadFailed(error);
        }
    }

    public void onReceivedError(boolean mainFrame, String description, String url, int code) {
        if (componentListener != null) {
            componentListener.onReceivedError(mainFrame, description, url, code);
        }
        // Every error reaches the listener, but only the first main-frame one becomes a failure.
        // For example, two failed main-frame loads give one ComponentError 40000, and a failing
        // subresource gives none.
        if (mainFrame && errorReported.compareAndSet(false, true)) {
            ComponentError error = new ComponentError(40000, "webViewReceivedError " + code + " " + description);
            // Whether it counts as a show failure or a load failure depends on isAdVisible at the
            // moment the error arrives.
            if (isAdVisible()) {
                reportError(error);
            } else {
                showError(error);
            }
        }
    }

    public void postTask(Runnable task) {
        // The task runs later on the main thread, even when this is called from it, so bridge
        // requests touch views only on that thread.
        MainExecutorHolder.INSTANCE.handler.post(task);
    }

    public Activity getActivity() {
        // Only an Activity context allows expand, resize, overlays and orientation changes; with
        // any other context these return early or report an error.
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Back on screen: the web views run again and the creative hears its visibility. */
    public void refresh() {
        if (webView != null && !webView.destroyed) {
            webView.onResume();
            evaluate(webView, "mraid.fireViewableChange(" + isAdVisible() + ");");
        }
        // The overlay is refreshed even when the inline view is gone, since it may hold its own
        // expanded web view.
        if (expandOverlay != null) {
            refreshOverlay(expandOverlay);
        }
    }

    public void pause() {
        if (webView != null && !webView.destroyed) {
            webView.onPause();
            // Unlike refresh, pause leaves an open overlay untouched.
            evaluate(webView, "mraid.fireViewableChange(false);");
        }
    }

    public void destroy() {
        destroyed = true;
        // Cancels a pending load timeout so it cannot fire after teardown.
        if (timeoutTask != null) {
            MainExecutorHolder.INSTANCE.handler.removeCallbacks(timeoutTask);
        }
        if (internalBrowser != null && internalBrowser.isShowing()) {
            internalBrowser.dismiss();
        }
        // The overlay closes before the inline view is detached. closeOverlay may move the view
        // back into its slot, and the next step then removes it from whichever parent it has.
        closeOverlay();
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The web view itself is torn down by a posted task that runs after this call returns.
        postTask(new DestroyWebViewTask(this));
    }

    private void closeOverlay() {
        // The fields are cleared before any view work, so a second close, or a close during
        // destroy, finds no overlay.
        ExpandOverlay overlay = expandOverlay;
        expandOverlay = null;
        useExpandedWebView = false;
        // Only an attached overlay is unwound; a detached one is simply dropped.
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            // An overlay holding the separate expanded web view destroys that view; the inline web
            // view is never destroyed here.
            if (expandedWebView != null && overlay.webView == expandedWebView) {
                expandedWebView.destroy();
                expandedWebView = null;
            }
            if (overlay.webView == webView && inlineParent != null) {
                overlay.removeView(webView);
                // Example: if the view sat at index 3 and its parent now has 2 children, it goes
                // back at index 2, the end.
                inlineParent.addView(webView, Math.min(inlineIndex, inlineParent.getChildCount()), inlineParams);
                inlineParent = null;
            }
            if (webView != null) {
                // The inline page hears 'default' even when the overlay held the expanded view.
                evaluate(webView, "mraid.fireStateChange('default');");
            }
        }
    }

    /** Takes the inline web view out of its slot, keeping where it stood for closeOverlay. */
    private void leaveSlot(MraidWebView view) {
        // Precondition: the view has a ViewGroup parent, which both callers check first.
        inlineParent = (ViewGroup) view.getParent();
        inlineParams = view.getLayoutParams();
        inlineIndex = inlineParent.indexOfChild(view);
        inlineParent.removeView(view);
    }

    void expand(String url) {
        Activity activity = getActivity();
        // Only one overlay exists at a time, so an expand while expanded or resized is ignored.
        if (activity == null || webView == null || expandOverlay != null) {
            return;
        }
        MraidWebView view = webView;
        // With a valid url, the creative gets a second MRAID web view loading that url and the
        // inline view stays in place. Otherwise the inline view itself moves into the overlay.
        if (WebUrlValidator.isValid(url)) {
            expandedWebView = createWebView(true);
            expandedWebView.loadUrl(url);
            view = expandedWebView;
            useExpandedWebView = true;
        } else if (view.getParent() instanceof ViewGroup) {
            leaveSlot(view);
        }
        expandOverlay = new ExpandOverlay(activity, view, this::closeOverlay);
        // With attach set, the overlay is added to the activity's content at full size.
        applyOverlay(expandOverlay, true, true);
    }

    void resize(int widthDp, int heightDp) {
        Activity activity = getActivity();
        if (activity == null || webView == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // A resize with an overlay already open reuses it, so an expanded overlay becomes resized
        // rather than a second overlay being made.
        if (expandOverlay == null) {
            if (webView.getParent() instanceof ViewGroup) {
                leaveSlot(webView);
            }
            expandOverlay = new ExpandOverlay(activity, webView, this::closeOverlay);
        }
        // Example: 320 by 50 dp at density 3 gives 960 by 150 px.
        expandOverlay.widthPx = Math.round(widthDp * density);
        expandOverlay.heightPx = Math.round(heightDp * density);
        applyOverlay(expandOverlay, false, true);
    }

    private static void evaluate(MraidWebView view, String script) {
        // Skipped for views built without MRAID, so creatives loaded with mraid off never get
        // these calls.
        if (view != null && !view.destroyed && view.injectMraid) {
            // The wrapper runs the script only if the page defines window.mraid, so calls made
            // before mraid.js has run are dropped rather than throwing in the page.
            view.evaluateJavascript("window.mraid&&(function(){" + script + "})();", null);
        }
    }

    /** The creative's requests, called from mraid.js on the web view's thread. */
    final class Bridge {
        @JavascriptInterface
        public void open(String url) {
            postTask(new OpenUrlTask(MraidController.this, true, url));
        }

        @JavascriptInterface
        public void close() {
            // Close undoes an open expand or resize first; only with no overlay open does the ad
            // itself close through onClose.
            postTask(() -> {
                if (expandOverlay != null) {
                    closeOverlay();
                } else if (componentListener != null) {
                    componentListener.onClose();
                }
            });
        }

        @JavascriptInterface
        public void expand(String url) {
            postTask(() -> MraidController.this.expand(url));
        }

        @JavascriptInterface
        public void resize(int width, int height) {
            postTask(() -> MraidController.this.resize(width, height));
        }

        @JavascriptInterface
        public void useCustomClose(boolean flag) {
            useCustomClose = flag;
        }

        @JavascriptInterface
        public void setOrientationProperties(boolean allowChange, String forceOrientation) {
            postTask(() -> {
                Activity activity = getActivity();
                // Orientation requests are honoured only for interstitials shown in an activity.
                if (activity == null || !interstitial) {
                    return;
                }
                // A forced orientation wins over allowChange; with 'none' and allowChange false,
                // the activity's orientation is left as it is.
                if ("portrait".equals(forceOrientation)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if ("landscape".equals(forceOrientation)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (allowChange) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });
        }

        @JavascriptInterface
        public void setVisibility(int visibility) {
            postTask(new VisibilityTask(MraidController.this, visibility));
        }
    }
}
