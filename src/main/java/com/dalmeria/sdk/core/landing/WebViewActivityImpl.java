/*
 * An in-app browser page run by an AdActivityBase host. It inflates its layout, reads the "url"
 * extra and shows that page in a SafeWebView with a progress bar, a title and back and close
 * controls. onCreate closes with code 0 at the first step that fails: no layout, no intent, an
 * empty or rejected URL, or no web view. A URL that is not http or https is first handed to
 * LandingOpener and loaded in the page only when opening it fails. Close codes are 1 for system
 * back, 2 for the back button with no history, 3 for the close button and 0 for setup failures.
 * Subclasses hook in through the empty methods onInit, onClose, onEvent, isIntentValid and
 * getPageType.
 */
package com.dalmeria.sdk.core.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeria.sdk.interaction.ClickInfo;
import com.dalmeria.sdk.action.LandingOpener;
import com.dalmeria.sdk.action.LandingResult;
import com.dalmeria.sdk.auction.AdActivityBase;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.util.ContextHelper;
import com.dalmeria.sdk.util.Defaults;
import com.dalmeria.sdk.util.ScreenUtils;
import com.dalmeria.sdk.util.ViewUtils;
import com.dalmeria.sdk.web.SafeWebView;
import com.dalmeria.sdk.web.WebChromeHandler;
import com.google.android.play.core.splitcompat.SplitCompat;

public class WebViewActivityImpl extends AdActivityBase implements View.OnClickListener {

    public SafeWebView webView;
    public FileChooser fileChooser;


    public String url;

    public ProgressBar progressBar;
    public TextView titleView;

    public long startTime = -1;


    /**
     * closed and resultCode are set before onClose runs, so a subclass can read why the page
     * closed.
     */
    public boolean closed = false;
    public boolean pending = false;

    public int resultCode = 0;



    public int loadRetries = 3;


    public WebViewActivityImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        final Window window = this.activity.getWindow();
        if (window != null) {
            ScreenUtils.setupWindow(window);
        }

        final int layoutId = R.layout.dalmeria_ad_activity_webview;
        Activity activity = this.activity;
        View contentView;
        if (activity != null) {
            try {
                // Inflation is tried with the activity, then again after SplitCompat.install, so
                // resources from a Play feature module become reachable.
                contentView = LayoutInflater.from(activity).inflate(layoutId, null, false);
            } catch (Exception e) {
                try {
                    SplitCompat.install(activity);
                } catch (Throwable ignored) {
                }
                try {
                    contentView = LayoutInflater.from(activity).inflate(layoutId, null, false);
                } catch (Exception e2) {
                    Integer.toHexString(layoutId);
                    contentView = null;
                }
            }
        } else {
            contentView = null;
        }
        if (contentView == null) {
            // fall back to the SDK's resource context
            try {
                // Last fallback: inflate with the SDK's resource context, again retrying after
                // SplitCompat. A second failure is caught below and leaves contentView null.
                Context context = ContextHelper.getResourceContext(activity);
                try {
                    contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
                } catch (Exception e) {
                    try {
                        SplitCompat.install(context);
                    } catch (Throwable ignored) {
                    }
                    contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
                }
            } catch (Exception e) {
                Integer.toHexString(layoutId);
            }
        }
        if (contentView == null) {
            closeWithCode(0);
            return;
        }
        this.activity.setContentView(contentView);

        final Intent intent = this.activity.getIntent();
        if (intent == null) {
            closeWithCode(0);
            return;
        }

        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            closeWithCode(0);
            return;
        }

        // isIntentValid returns true here, so this check rejects nothing unless a subclass
        // overrides it.
        if (!isIntentValid(intent)) {
            closeWithCode(0);
            return;
        }

        // A failure here is swallowed. webView may stay null, and the page then closes instead of
        // loading.
        try {
            initViews();
        } catch (RuntimeException e) {
        }

        // onInit runs even when initViews failed, before the load decision.
        onInit();

        // A blank URL closes the page. An http or https URL loads in the web view. Any other URL
        // goes to handleUri: success closes this page, and failure loads it here.
        if (!Defaults.isBlank((CharSequence) url) && (URLUtil.isNetworkUrl(url) || !handleUri(Uri.parse(url)))) {
            if (webView != null) {
                loadUrl();
            } else {
                closeWithCode(0);
            }
        } else {
            closeWithCode(0);
        }
    }




    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Lifecycle calls are forwarded so the web view pauses and resumes with the activity.
     */
    @Override
    public final void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Every lookup tolerates a missing view. Listeners are set only on views that exist, and a
     * failed SafeWebView construction leaves webView null.
     */
    public final void initViews() {
        progressBar = (ProgressBar) activity.findViewById(R.id.webview_progress_bar);
        titleView = (TextView) activity.findViewById(R.id.webview_title);

        final View btnBack = activity.findViewById(R.id.webview_back);
        final View btnClose = activity.findViewById(R.id.webview_close);

        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }

        final View titleBarLeft = activity.findViewById(R.id.webview_title_bar_left);
        bindClickArea(titleBarLeft, 1, new BackClickListener(this));

        SafeWebView createdWebView = null;
        try {
            createdWebView = new SafeWebView(activity);
        } catch (Exception e) {
        }
        webView = createdWebView;

        if (webView != null) {
            // PageClient receives page events and CustomWebChromeClient updates progress, title
            // and file picking.
            webView.setWebViewClient(new PageClient(this));
            webView.setWebChromeClient(new CustomWebChromeClient());

            ViewGroup webContainer = (ViewGroup) activity.findViewById(R.id.webview_container);
            ViewUtils.addView(webView, webContainer,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT), -1);

            webView.setOnTouchListener(new WebTouchListener(this));
        }
    }

    public void loadUrl() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onClick(View view) {
        // Buttons are identified by String tags that match resource strings, so the layout must
        // set those tags. Views with other tags or no tag are ignored.
        Object tag = view.getTag();
        if (!(tag instanceof String)) {
            return;
        }

        if (tag.equals(ContextHelper.getString(activity, R.string.dalmeria_ad_tag_close, new Object[0]))) {
            close(3);
            return;
        }

        if (tag.equals(ContextHelper.getString(activity, R.string.dalmeria_ad_tag_back, new Object[0]))) {
            // Back walks the page history first and closes with code 2 only when no history
            // remains.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                close(2);
            }
        }
    }

    /**
     * close can be overridden, while closeWithCode always records the code and finishes.
     */
    public void close(int code) {
        closeWithCode(code);
    }

    public final void closeWithCode(int code) {
        closed = true;
        resultCode = code;

        // onClose runs before loading stops and the activity finishes.
        onClose();
        if (webView != null) {
            webView.stopLoading();
        }

        activity.finish();
    }



    @Override
    public final void onBackPressed() {
        // System back follows the same rule as the back button but closes with code 1.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close(1);
        }
    }


    public final boolean handleUri(Uri uri) {
        // The ClickInfo is reported whatever the result; the return value tells onCreate whether
        // the URI was opened elsewhere.
        LandingResult landingResult = LandingOpener.open(activity, uri, null);
        final ClickInfo clickInfo = new ClickInfo(uri.toString(), getPageType(), 2, landingResult, true);
        onEvent(clickInfo);
        return landingResult.isSuccess();
    }

    public boolean isIntentValid(Intent intent) {
        return true;
    }

    public int getPageType() {
        return 0;
    }

    public void onPrepare() {}

    public void onReady() {}

    public void onClose() {}

    public void onInit() {}

    public void onEvent(ClickInfo clickInfo) {}

    public void onPageEvent(String event, boolean isStart) {}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are forwarded only when a file chooser was opened earlier.
        if (fileChooser != null) fileChooser.onActivityResult(requestCode, resultCode, intent);
    }

    public class CustomWebChromeClient extends WebChromeHandler {
        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);

            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);

            if (titleView != null) {
                titleView.setText(title);
            }
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                               WebChromeClient.FileChooserParams fileChooserParams) {
            // One FileChooser is made on first use and shared by both chooser callbacks. Returning
            // true tells the WebView the chooser will answer filePathCallback.
            if (fileChooser == null) {
                fileChooser = new FileChooser(activity);
            }

            fileChooser.show(filePathCallback, fileChooserParams);
            return true;
        }

        @Override
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (fileChooser == null) {
                fileChooser = new FileChooser(activity);
            }

            fileChooser.openFileChooser(uploadMsg, acceptType, capture);
        }
    }
}
