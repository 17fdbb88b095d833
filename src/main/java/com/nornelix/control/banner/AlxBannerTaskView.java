package com.nornelix.control.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.nornelix.ad.ClickHandler;
import com.nornelix.ad.WebViewCallback;
import com.nornelix.api.AlxBannerViewAdListener;
import com.nornelix.widget.AlxAdWebView;

/**
 * The banner container: loads an HTML banner into an ad web view, hands the outcome of the load
 * to its {@link BannerTaskViewListener}, and shows the banner when it is loaded.
 */
public class AlxBannerTaskView extends FrameLayout implements WebViewCallback {
    /** Error code for a banner page that failed to load. */
    public static final int ERROR_LOAD = 1;

    public final Context mContext;
    public AlxBannerViewAdListener mListener;
    public AlxAdWebView webView;
    private final BannerTaskViewListener loadListener = new BannerTaskViewListener(this);
    private boolean loadReported;

    public AlxBannerTaskView(Context context) {
        super(context);
        mContext = context;
    }

    public void setBannerViewListener(AlxBannerViewAdListener listener) {
        mListener = listener;
    }

    /** Loads the banner hidden; it shows once its page is ready. */
    public void loadHtml(String html) {
        if (webView != null) {
            webView.release();
        }
        loadReported = false;
        webView = new AlxAdWebView(mContext);
        webView.setEventListener(this);
        webView.initWebView();
        webView.setVisibility(INVISIBLE);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadHtml(html);
    }

    /** Shows a loaded banner and tells the host. */
    public static void handleAdLoaded(AlxBannerTaskView view) {
        view.webView.setVisibility(VISIBLE);
        if (view.mListener != null) {
            view.mListener.onAdShow();
        }
    }

    /** The first page finish or error decides the load. */
    @Override
    public void onReady() {
        if (!loadReported) {
            loadReported = true;
            loadListener.onAdLoaded();
        }
    }

    @Override
    public void onError(String reason) {
        if (!loadReported) {
            loadReported = true;
            loadListener.onAdError(ERROR_LOAD, reason);
        }
    }

    @Override
    public void onClick(String url) {
        if (mListener != null) {
            mListener.onAdClicked();
        }
        ClickHandler.handleClick(mContext, null, url, null);
    }

    @Override
    public void close() {
        setVisibility(GONE);
        if (mListener != null) {
            mListener.onAdClose();
        }
    }

    @Override
    public void onAdEvent() {
    }
}
