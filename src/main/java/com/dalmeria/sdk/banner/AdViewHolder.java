/*
 * Holds the web view that renders one banner ad's markup, and the frame that hosts it. getView
 * hands out one lazily made FrameLayout. load builds a WebContainer once and starts loading the
 * markup, either as a URL or as inline HTML. It then picks the web view to show, moves that view's
 * parent into the root frame, sizes it from the banner's ad size and marks the holder loaded. When
 * no web view exists, load reports a failure through the banner's event sink instead. release
 * destroys the container, detaches the root view and destroys the web view, swallowing any error.
 */
package com.dalmeria.sdk.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.touch.AdSize;
import com.dalmeria.sdk.tracker.Tracker;
import com.dalmeria.sdk.util.DisplayUtils;
import com.dalmeria.sdk.util.ViewUtils;
import com.dalmeria.sdk.webview.AdWebView;
import com.dalmeria.sdk.webview.WebContainer;
import com.dalmeria.sdk.webview.WebViewBridge;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdViewHolder {
  public final Context context;
  public final BannerAd bannerAd;
  public final AdRequest2 adData;
  /**
   * BannerAd passes 1 for most formats and 2 for INSTL and RW_VIDEO. Mode 2 makes the web view
   * fill its parent when the ad size lacks a positive width and height.
   */
  public final int layoutMode;
  public final ViewTracker viewListener;

  public final AttachListener attachListener = new AttachListener();
  public AdWebView webView;
  public View rootView;
  public WebContainer container;
  public Tracker tracker;
  /**
   * Set true only after a web view was found and set up; while true, load returns at once.
   */
  public boolean loaded;
  /**
   * Set by BannerAd.reportImpression so the page's impression call is attempted at most once, even
   * when impressionReady was still false then.
   */
  public boolean impressionSent = false;
  public boolean impressionReady = false;
  public AdViewHolder( Context context, BannerAd bannerAd, AdRequest2 adData, int layoutMode, ViewTracker listener) {
    this.context = context;
    this.bannerAd = bannerAd;
    this.adData = adData;
    this.layoutMode = layoutMode;
    viewListener = listener;
    new AtomicBoolean(false);
  }

  public final View getView() {
    if (rootView == null) {
      rootView = new FrameLayout(context);
    }
    // Android keeps duplicate attach listeners, so removing first leaves exactly one registration
    // however often getView is called.
    rootView.removeOnAttachStateChangeListener(attachListener);
    rootView.addOnAttachStateChangeListener(attachListener);
    return rootView;
  }
  /**
   * Any Throwable is swallowed, so a failure in one step skips the later ones. Each field is
   * nulled after cleanup, so a repeat call skips what was already cleared.
   */
  public final void release() {
    try {
      if (container != null) {
        container.destroy();
        container = null;
      }
      if (rootView != null) {
        rootView.removeOnAttachStateChangeListener(attachListener);
        rootView = null;
      }
      if (webView != null) {
        ViewUtils.destroyWebView(webView);
        webView = null;
      }
    } catch (Throwable ignored) {
    }
  }
  /**
   * Returns at once once loaded. The container is built only on the first call; a later call
   * reuses it without reloading the markup and only retries picking the web view.
   */
  public final void load(LoadContext loadContext) {
    if (loaded) {
      return;
    }
    if (container == null) {
      // A missing web view class (NoClassDefFoundError) leaves container null. load then returns
      // with loaded false and reports nothing.
      try {
        container = new WebContainer(context, layoutMode);
      } catch (NoClassDefFoundError e) {

      }

      if (container == null) {
        loaded = false;
        return;
      }

      container.loadCallback = new LoadCallback(this,  loadContext);

      App app = adData.app;
      // A null app falls back to App.DEFAULT_INSTANCE, so markup comes from the default instance
      // rather than failing.
      String markup = (app == null ? App.DEFAULT_INSTANCE : app).getMarkup();
      AdWebView adWebView = null;
      try {
        // A failed construction leaves adWebView null, so the bridge is not attached and nothing
        // is added to the layout.
        adWebView = new AdWebView(container.context);
      } catch (Exception e) {
      }
      container.webView = adWebView;
      if (adWebView != null) {
        container.bridge.attach(adWebView);
        container.rootLayout.addView(container.webView,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      }
      WebViewBridge bridge = container.bridge;
      WebView bridgeWebView = bridge.webView;
      if (bridgeWebView != null) {
        // Cleared before each load so the bridge's flag describes this page and not an earlier
        // one.
        bridge.pageFinished = false;
        // http and https strings are fetched as URLs. Anything else is treated as HTML with a
        // fixed base URL, so relative links in the markup resolve against it.
        if (URLUtil.isNetworkUrl(markup)) {
          bridgeWebView.loadUrl(markup);
        } else {
          // the markup is inline HTML
          bridgeWebView.loadDataWithBaseURL("https://mraid.adhost.example", markup, "text/html", null, null);
        }
      }
    }
    // the expanded web view is used once it exists
    webView = container.expandBridge.webView != null ? container.expandWebView : container.webView;
    // A null web view here means no view could be made or picked, and leads to the failure report
    // below.
    if (webView != null) {
      webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setHorizontalScrollbarOverlay(false);
      webView.setVerticalScrollBarEnabled(false);
      webView.setVerticalScrollbarOverlay(false);
      webView.getSettings().setSupportZoom(false);

      // The view is moved and sized only when it has a ViewGroup parent. Otherwise rootView is
      // left as it is, yet loaded still becomes true.
      ViewParent parent = webView.getParent();
      if (parent instanceof ViewGroup) {
        View parentView = (View) parent;
        FrameLayout rootViewGroup = null;
        // The parent goes into rootView only when rootView is an empty FrameLayout. If getView was
        // never called, rootView is null and the parent itself becomes rootView.
        if (rootView instanceof FrameLayout && ((FrameLayout) rootView).getChildCount() == 0) {
          rootViewGroup = (FrameLayout) rootView;
        }
        if (rootViewGroup != null) {
          rootViewGroup.addView(parentView);
        }
        rootView = rootViewGroup != null ? rootViewGroup : parentView;

        AdSize adSize = bannerAd.getAdSize();
        if (parent instanceof FrameLayout) {
          int width = adSize.width;
          int height = adSize.height;
          Context context = this.context;
          // The cast holds because the parent was just checked to be a FrameLayout.
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
          // Example: a 320 by 50 size gives a centered box of dpToPx(320) by dpToPx(50), and the
          // root gets that minimum height. A 0 by 0 size fills the parent in mode 2 and leaves the
          // params untouched in mode 1.
          if (width > 0 && height > 0) {
            layoutParams.width = DisplayUtils.dpToPx(context, width);
            layoutParams.height = DisplayUtils.dpToPx(context, height);
            layoutParams.gravity = Gravity.CENTER;

            rootView.setMinimumHeight(DisplayUtils.dpToPx(context, height));
          } else if (layoutMode == 2) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
          }
        }
      }
      loaded = true;
    } else {
      AdError error = AdError.WEBVIEW_UNAVAILABLE;
      BannerAd bannerAdLoader =  loadContext.bannerAd;
      WebContainer failedContainer = bannerAdLoader.viewHolder.container;
      // Reports code 4 with the milliseconds since loadContext.startTime, the preload flag, the
      // bridge status code (0 when there is no container) and the error text.
      bannerAdLoader.eventSink.reportBannerLoad(bannerAdLoader, 4,
          (int) (System.currentTimeMillis() - loadContext.startTime),
          loadContext.preload,
          failedContainer != null ? failedContainer.bridge.status.code : 0,
          AdError.describe(error));
      loaded = false;
    }
  }
}
