/*
 * loadAd reads the MediaFile and ClickThrough texts out of the VAST markup with tagText, adds a
 * player filling this layout and sets its listeners before setVideoURI starts preparing. The tap
 * handler reads videoPlayerClick when tapped, so the setting may change after loading. destroy
 * stops playback and removes the player.
 */
package com.solrivia.mobile.views

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.widget.FrameLayout
import com.solrivia.mobile.Initialization
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration
import com.solrivia.mobile.legacy.rendering.bidding.data.bid.BidResponse
import com.solrivia.mobile.openNativeIntent
import android.widget.VideoView as PlayerView

/**
 * Plays a VAST creative (the bid's adm): its first MediaFile, in Android's video player, and logs
 * the video load (0 prepared, 1 failed) through the SDK's LoggingUtils. Once it plays the ad counts
 * as displayed; with player clicks on, a tap opens the ClickThrough URL outside the app, and coming
 * back to the app counts as that page closing.
 */
class VideoView(context: Context, private var adUnitConfiguration: AdUnitConfiguration) : FrameLayout(context) {

    private var onDisplayed: (() -> Unit)? = null
    private var onLoadFailed: ((String) -> Unit)? = null
    private var onClickThroughOpened: (() -> Unit)? = null
    private var onClickThroughClosed: (() -> Unit)? = null

    private var videoPlayerClick = false
    private var clickThroughOpen = false
    private var player: PlayerView? = null

    fun setOnDisplayed(listener: () -> Unit) {
        onDisplayed = listener
    }

    fun setOnLoadFailed(listener: (String) -> Unit) {
        onLoadFailed = listener
    }

    fun setOnClickThroughOpened(listener: () -> Unit) {
        onClickThroughOpened = listener
    }

    fun setOnClickThroughClosed(listener: () -> Unit) {
        onClickThroughClosed = listener
    }

    fun setVideoPlayerClick(enabled: Boolean) {
        videoPlayerClick = enabled
    }

    fun loadAd(adUnitConfiguration: AdUnitConfiguration, bidResponse: BidResponse) {
        this.adUnitConfiguration = adUnitConfiguration
        // A null adm becomes an empty string and so fails the MediaFile check below.
        val vast = bidResponse.adm.orEmpty()
        // tagText takes the first element's text, trimmed and without CDATA: <MediaFile
        // delivery="progressive"> <![CDATA[ v.mp4 ]]> </MediaFile> gives v.mp4; an absent or empty
        // element gives null.
        val mediaFile = vast.tagText("MediaFile")
        if (mediaFile == null) {
            onLoadFailed?.invoke("The VAST creative has no media file")
            return
        }
        val clickThrough = vast.tagText("ClickThrough")
        val view = PlayerView(context)
        player = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        // Load time runs from here, before setVideoURI, to the prepared or error callback.
        val loadStart = System.currentTimeMillis()
        // Nothing is logged while Initialization has no component, as both calls stop at null.
        val logVideoLoad = { status: Int ->
            Initialization.solriviaMobileComponent?.loggingUtils()
                ?.sendVideoLoadLog(mediaFile, status, System.currentTimeMillis() - loadStart)
        }
        view.setOnPreparedListener {
            logVideoLoad(0)
            view.start()
            onDisplayed?.invoke()
        }
        view.setOnErrorListener { _, what, extra ->
            logVideoLoad(1)
            onLoadFailed?.invoke("Video error $what/$extra")
            // Returning true marks the error handled, so the player shows no error dialog of its
            // own.
            true
        }
        // Without a ClickThrough no tap handler is set, so taps do nothing even with player clicks
        // on.
        if (clickThrough != null) {
            view.setOnClickListener {
                // Only a link openNativeIntent reports as opened counts as a click and arms the
                // return check.
                if (videoPlayerClick && clickThrough.openNativeIntent(context)) {
                    clickThroughOpen = true
                    onClickThroughOpened?.invoke()
                }
            }
        }
        view.setVideoURI(Uri.parse(mediaFile))
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus && clickThroughOpen) {
            clickThroughOpen = false
            onClickThroughClosed?.invoke()
        }
    }

    fun destroy() {
        // stopPlayback releases the player's media before the view leaves the layout.
        player?.stopPlayback()
        player = null
        removeAllViews()
    }

    /** The text of the first such element, without its CDATA wrapper. */
    private fun String.tagText(tag: String): String? =
        Regex("<$tag(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:]]>)?\\s*</$tag>", RegexOption.DOT_MATCHES_ALL)
            .find(this)?.groupValues?.get(1)?.takeIf { it.isNotEmpty() }
}
