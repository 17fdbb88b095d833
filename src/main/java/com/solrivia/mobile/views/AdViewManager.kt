/*
 * loadBidTransaction makes a new WebView per bid, and CreativeClient passes whichever of page
 * finish or main-frame error comes first, once per load, to the listeners set beforehand. The
 * ready flag and the identity check against webView keep late callbacks from a replaced view
 * silent.
 */
package com.solrivia.mobile.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solrivia.mobile.legacy.api.exceptions.AdException
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration
import com.solrivia.mobile.legacy.rendering.bidding.data.bid.BidResponse
import com.solrivia.mobile.legacy.rendering.utils.broadcast.local.EventForwardingLocalBroadcastReceiver
import com.solrivia.mobile.legacy.rendering.views.interstitial.InterstitialManager
import com.solrivia.mobile.openNativeIntent

/**
 * Draws an HTML creative (the bid's adm) in a WebView. The view is handed on once the page has
 * loaded; a link the user follows opens outside the app and counts as a click, and coming back
 * from it is broadcast as the browser closing. [showAsInterstitial] puts the creative full screen
 * through the [interstitialManager].
 */
class AdViewManager(
    private val context: Context,
    private val parent: ViewGroup,
    private val interstitialManager: InterstitialManager,
) {
    private var onViewReadyForImmediateDisplay: ((View) -> Unit)? = null
    private var onFailedToLoad: ((AdException) -> Unit)? = null
    private var onCreativeClicked: (() -> Unit)? = null
    private var onCreativeInterstitialClosed: (() -> Unit)? = null

    private var webView: WebView? = null
    /**
     * Taken from the ad's AdUnitConfiguration at each load; receivers registered with this id get
     * the browser-close broadcast.
     */
    private var broadcastId = 0
    /**
     * Set when a link was handed outside the app; the next window focus gain clears it and
     * broadcasts once.
     */
    private var clickThroughOpen = false
    /**
     * Reset for each new WebView; set by the first finish or main-frame error so only one of them
     * is reported.
     */
    private var ready = false

    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (hasFocus && clickThroughOpen) {
            clickThroughOpen = false
            EventForwardingLocalBroadcastReceiver.sendLocalBroadcast(
                context, broadcastId, EventForwardingLocalBroadcastReceiver.ACTION_BROWSER_CLOSE
            )
        }
    }

    fun setOnViewReadyForImmediateDisplay(listener: (View) -> Unit) {
        onViewReadyForImmediateDisplay = listener
    }

    fun setOnFailedToLoad(listener: (AdException) -> Unit) {
        onFailedToLoad = listener
    }

    fun setOnCreativeClicked(listener: () -> Unit) {
        onCreativeClicked = listener
    }

    fun setOnCreativeInterstitialClosed(listener: () -> Unit) {
        onCreativeInterstitialClosed = listener
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadBidTransaction(adUnitConfiguration: AdUnitConfiguration, bidResponse: BidResponse) {
        // Stored before the blank check, so even a failed load changes the id the focus listener
        // sends.
        broadcastId = adUnitConfiguration.broadcastId
        val adm = bidResponse.adm
        // Null or whitespace-only markup fails at once without a WebView; an earlier webView, if
        // any, stays.
        if (adm.isNullOrBlank()) {
            onFailedToLoad?.invoke(AdException(AdException.INTERNAL_ERROR, "The bid has no creative"))
            return
        }
        val view = WebView(context)
        webView = view
        ready = false
        // Width follows the parent's own layout width if it has layout params, else fills; height
        // always fills.
        view.layoutParams = ViewGroup.LayoutParams(parent.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        view.settings.javaScriptEnabled = true
        view.webViewClient = CreativeClient()
        view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
        view.loadDataWithBaseURL(null, adm, "text/html", "UTF-8", null)
    }

    /** Shows the loaded creative full screen over [activity]; closing it calls the interstitial-closed listener. */
    fun showAsInterstitial(activity: Activity) {
        val view = webView ?: return
        // Wrapped so the closed listener is read when the dialog closes, so one set after this
        // call still counts.
        interstitialManager.setOnClosed { onCreativeInterstitialClosed?.invoke() }
        interstitialManager.show(activity, view)
    }

    fun destroy() {
        // Dismisses any interstitial without its closed callback, then detaches the focus listener
        // before destroying the WebView.
        interstitialManager.destroy()
        webView?.let {
            it.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
            it.destroy()
        }
        webView = null
    }

    private inner class CreativeClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = Unit

        override fun onPageFinished(view: WebView, url: String?) {
            if (ready || webView !== view) return
            ready = true
            onViewReadyForImmediateDisplay?.invoke(view)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed images or scripts inside the creative are ignored; setting ready also stops a
            // later finish from reporting success.
            if (request.isForMainFrame && !ready && webView === view) {
                ready = true
                onFailedToLoad?.invoke(AdException(AdException.INTERNAL_ERROR, error.description.toString()))
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Every navigation stays blocked in the WebView, as the true return shows; only a link
            // openNativeIntent reports as opened counts as a click.
            if (request.url.toString().openNativeIntent(context)) {
                clickThroughOpen = true
                onCreativeClicked?.invoke()
            }
            return true
        }
    }
}
