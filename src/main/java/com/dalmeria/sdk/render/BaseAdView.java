/*
 * Gives video ads their shared behaviour: building media requests, working out playback size and
 * duration, releasing the player and trackers, and forwarding impressions and clicks to
 * viewability tracking. When response holds auction assets, getPlaybackInfo prefers the cached
 * video file's metadata over the ad's media info. With no media info, it falls back to the device
 * bounds from the inherited adData. releaseResources takes the video controller through mediaView
 * before clearing that field. The reporting overrides call the superclass first and then fire the
 * viewability tracker's URLs when a tracker is attached.
 */
package com.dalmeria.sdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.dalmeria.sdk.auction.AdAssets;
import com.dalmeria.sdk.auction.AdEventListener;
import com.dalmeria.sdk.api.VideoController;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.Bounds;
import com.dalmeria.sdk.bid.Device;
import com.dalmeria.sdk.cache.CacheEntry;
import com.dalmeria.sdk.cache.CacheResult;
import com.dalmeria.sdk.color.ButtonAnimator;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.feedback.VideoControllerImpl;
import com.dalmeria.sdk.feedback.VideoViewImpl;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.interaction.ClickInfo;
import com.dalmeria.sdk.event.MediaCallback;
import com.dalmeria.sdk.event.MediaRequest;
import com.dalmeria.sdk.parse.AdData;
import com.dalmeria.sdk.parse.AdMediaInfo;
import com.dalmeria.sdk.parse.AdTracker;
import com.dalmeria.sdk.parse.TrackingUrl;
import com.dalmeria.sdk.player.VideoPlayer;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.touch.AdSize;
import com.dalmeria.sdk.track.ViewabilityTracker;

import java.util.ArrayList;

/**
 * 包含视频广告通用实现
 */
public abstract class BaseAdView extends AbstractNativeAd implements AdEventListener {

    public int videoStatus = -1;
    public int viewCount = 0;

    /**
     * Assets of the won auction; while null, createMediaRequest and getAdData return null and
     * getPlaybackInfo uses device bounds.
     */
    public AdAssets response;

    /**
     * Downloader passed as the constructor's last argument; getPlaybackInfo looks up its
     * videoCache by the media URL.
     */
    public final MediaDownloader cache;

    public final TouchHelper eventDispatcher;
    public AdTracker trackingHelper;

    /**
     * May be null; each method that uses it checks first.
     */
    public ViewabilityTracker viewabilityTracker;

    /**
     * Bit 1: the ad has a video; bit 2: an end-card image.
     */
    public int promotionBanner;

    /**
     * Filled by applyTheme once the end-card image is loaded.
     */
    public final Theme theme = new Theme();

    public BaseAdView(Context context, AdBaseParams adParams, AdRequest2 adRequest2, final AdConfigStore adConfigReader,
               RequestQueue networkRequestQueue, AdEventReporter adEventReporter, long loadStartTime, MediaDownloader adParams2) {
        super(context, adParams, adRequest2, adConfigReader, networkRequestQueue, adEventReporter, loadStartTime);
        eventDispatcher = new TouchHelper(this);
        cache = adParams2;
    }

    /**
     * Returns null when there is no response or its tagId is empty; play mode comes from the
     * inherited adData's video bounds, or the default bounds when absent.
     */
    public final MediaRequest createMediaRequest(int type, long offset, MediaCallback mediaCallback) {
        if (response != null) {
            String tagId = response.adData.tagId;
            AdEventHandler eventTracker = tracker;
            int playMode = (adData.video != null ? adData.video : Bounds.DEFAULT_INSTANCE).playMode;
            if (TextUtils.isEmpty(tagId)) {
                return null;
            }
            return new MediaRequest(tagId, eventTracker, playMode, type, offset, mediaCallback);
        }
        return null;
    }

    @Override
    public final AdSize getAdSize() {
        PlaybackInfo playbackInfo = getPlaybackInfo();
        return new AdSize(playbackInfo.width, playbackInfo.height);
    }

    @Override
    public final void releaseResources() {
        // The ad_destroy event is marked only once, so the listener is cleared on the first call
        // and later calls skip this step.
        if (!eventLog.hasEvent("ad_destroy")) {
            eventLog.markEvent("ad_destroy", true);
            listener = null;
        }
        // Drops any queued hide task and clears its flag so nothing hides a released view.
        MainHandler.handler.removeCallbacks(pendingHider.hideTask);
        pendingHider.pending = false;
        container = null;
        // The controller is reached through mediaView, so it must be read before mediaView is set
        // to null below.
        VideoController videoController = (mediaView != null) ? mediaView.getVideoController() : null;
        if (mediaView != null) {
            VideoViewImpl view = (VideoViewImpl) mediaView.getViewImpl();
            VideoPlayer videoPlayer = view.player;
            if (videoPlayer != null) {
                // The listener is detached before the player is dropped, so player events no
                // longer reach this ad.
                videoPlayer.setOnEventListener(null);
                view.player = null;
            }
            mediaView = null;
        }
        if (videoController != null) {
            VideoControllerImpl impl = (VideoControllerImpl) videoController;
            impl.player = null;
        }
        if (viewabilityTracker != null) {
            if (viewabilityTracker.active && !viewabilityTracker.reported) {
                viewabilityTracker.reported = true;
            }
            AdData trackedData = viewabilityTracker.adData;
            if (trackedData != null) {
                // Every destroy tracker of the tracked ad data is fired with the "va_des" label.
                ArrayList trackers = trackedData.destroyTrackers;
                int size = trackers.size();
                for (int i = 0; i < size; i++) {
                    viewabilityTracker.report((TrackingUrl) trackers.get(i), "va_des");
                }
            }
            // The callback is cleared so the tracker holds no link back after release.
            viewabilityTracker.callback = null;
        }
    }

    public final PlaybackInfo getPlaybackInfo() {
        if (response != null) {
            AdData adData = response.adData;
            AdMediaInfo mediaInfo = adData.mediaInfo;
            if (mediaInfo != null) {
                PlaybackInfo playbackInfo = new PlaybackInfo(adData.timestamp, mediaInfo.width,
                        mediaInfo.height, mediaInfo.duration, mediaInfo.format);
                CacheResult result = cache.videoCache.find(mediaInfo.mediaUrl);
                CacheEntry cacheEntry = result.item != null ? result.item.entry : null;
                if (cacheEntry == null) {
                    return playbackInfo;
                }
                // Each cached value wins only when positive or non-empty; otherwise the ad's media
                // info value is kept.
                long timestamp = cacheEntry.timestamp > 0 ? cacheEntry.timestamp : adData.timestamp;
                // Width and height are taken as a pair: a cached 0x720 entry fails the test, so
                // both come from mediaInfo, never a mix of the two sources.
                int width = cacheEntry.width > 0 && cacheEntry.height > 0 ? cacheEntry.width : mediaInfo.width;
                int height = cacheEntry.width > 0 && cacheEntry.height > 0 ? cacheEntry.height : mediaInfo.height;
                long duration = cacheEntry.duration > 0 ? cacheEntry.duration : mediaInfo.duration;
                String format = !TextUtils.isEmpty(cacheEntry.format) ? cacheEntry.format : mediaInfo.format;
                return new PlaybackInfo(timestamp, width, height, duration, format);
            }
        }
        // Reached without a response or media info: device bounds with timestamp 10, duration -1
        // and an empty format.
        Device device = adData.device;
        if (device == null) {
            device = Device.DEFAULT_INSTANCE;
        }
        if (device != null) {
            return new PlaybackInfo(10L, device.width, device.height, -1L, "");
        }
        return null;
    }

    /**
     * The end-card image is loaded: it and its dominant colour become the ad's theme, and what
     * waited for them runs.
     */
    public final void applyTheme(Bitmap image) {
        theme.backgroundImage = image;
        theme.backgroundColor = ButtonAnimator.extractDominantColor(image);
        // The click tracker receives the filled theme together with this ad.
        clickTracker.deliver(this, theme);
    }

    public final AdData getAdData() {
        return response != null ? response.adData : null;
    }

    /**
     * @return 0-未知/1-本地文件/2-本地代理/3-在线视频
     */
    public final int getVideoSourceType() {
        if (mediaView != null) {
            VideoViewImpl view = (VideoViewImpl) mediaView.getViewImpl();
            if (view != null) {
                VideoPlayer videoPlayer = view.player;
                Uri videoURI = videoPlayer != null ? videoPlayer.getVideoURI() : null;
                if (videoURI != null) {
                    String scheme = videoURI.getScheme();
                    // A URI with no scheme counts as unknown (0).
                    if (TextUtils.isEmpty(scheme))
                        return 0;
                    // Lower-casing lets "FILE" or "HTTPS" match the checks below.
                    scheme = scheme.toLowerCase();
                    if (TextUtils.equals(scheme, "file"))
                        return 1;
                    if (scheme.startsWith("http")) {
                        String host = videoURI.getHost();
                        if (TextUtils.isEmpty(host))
                            return 0;
                        return host.startsWith("127.0.0.1") ? 2 : 3;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final void reportImpression(float visibleRate) {
        // The base impression report runs before the viewability trackers.
        super.reportImpression(visibleRate);
        if (viewabilityTracker != null) {
            if (!viewabilityTracker.reported) {
                viewabilityTracker.reported = true;
            }
            // The tracker state is set to 1, then every show tracker fires with the "va_show"
            // label.
            viewabilityTracker.updateState(1);
            ArrayList trackers = viewabilityTracker.adData.showTrackers;
            int size = trackers.size();
            for (int i = 0; i < size; i++) {
                viewabilityTracker.report((TrackingUrl) trackers.get(i), "va_show");
            }
        }
    }

    @Override
    public final void reportClick(Point point, int type, int action, ClickInfo clickInfo) {
        super.reportClick(point, type, action, clickInfo);
        // Sends the ad's single click tracker with "va_cli" unless clickReported is already set.
        if (viewabilityTracker != null && !viewabilityTracker.clickReported) {
            viewabilityTracker.report(viewabilityTracker.adData.clickTracker, "va_cli");
        }
    }
}
