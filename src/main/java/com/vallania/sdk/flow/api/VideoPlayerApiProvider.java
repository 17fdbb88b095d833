/*
 * Keeps one VideoPlayerView per context under "video_player" and routes video events to tracking.
 * "prepare" tears down any previous player, builds a new one in the given container with the
 * listeners from playerParams, stores it and starts playback. "release" tears the player down and
 * removes the entry. The callback receives the player held at the end of the call.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.view.ViewGroup;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.video.view.VideoPlayerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

import java.io.File;
import java.util.Map;

/**
 * The ad's video player (context key "video_player"): "prepare" (data: playerParams with
 * containerView, isMute, surfaceType and the four listeners) plays the ad's media file, from the
 * cache when it is there; "mute" (isMute), "videoEvent" (tracks the event's urls) and "release".
 */
public class VideoPlayerApiProvider implements ApiProvider {

    @Override
    public void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                        boolean priorExecution, ApiResultCallback callback) {
        // With no context or method, the call returns without answering the callback.
        if (context == null || method == null) {
            return;
        }
        Map params = data instanceof Map ? (Map) data : null;
        VideoPlayerView player = (VideoPlayerView) context.get("video_player");
        switch (method) {
            case "prepare":
                Map playerParams = params == null ? null : (Map) params.get("playerParams");
                AdResponse ad = (AdResponse) context.get("show_ad");
                // Missing params, a missing ad, or a container that isn't a ViewGroup ends prepare
                // early, leaving any existing player untouched, and the callback receives that
                // player.
                if (playerParams == null || ad == null || !(playerParams.get("containerView") instanceof ViewGroup)) {
                    break;
                }
                // The old player is released and detached first, so a container never holds two
                // players and the context keeps only the new one.
                if (player != null) {
                    player.release();
                    if (player.getParent() instanceof ViewGroup) {
                        ((ViewGroup) player.getParent()).removeView(player);
                    }
                }
                ViewGroup containerView = (ViewGroup) playerParams.get("containerView");
                Context viewContext = containerView.getContext();
                Object surfaceType = playerParams.get("surfaceType");
                // surfaceType falls back to 1 when it is absent or isn't an Integer.
                player = new VideoPlayerView(viewContext, surfaceType instanceof Integer ? (Integer) surfaceType : 1);
                player.progressListener = (VideoPlayerView.ProgressListener) playerParams.get("progressListener");
                player.stateChangeListener = (VideoPlayerView.StateChangeListener) playerParams.get("stateChangeListener");
                player.errorListener = (VideoPlayerView.ErrorListener) playerParams.get("errorListener");
                player.firstFrameListener = (VideoPlayerView.FirstFrameListener) playerParams.get("firstFrameListener");
                player.setMuted(Boolean.TRUE.equals(playerParams.get("isMute")));
                containerView.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                context.put("video_player", player);
                // Plays the cached file's absolute path when FileCache reports the media file
                // cached, using the same check WebResourceCache uses; otherwise the player gets
                // the media url itself.
                File cached = FileCache.existCacheInMemory(100, ad.getMediaFile()) ? FileCache.getCacheFile(ad.getMediaFile()) : null;
                player.play(cached != null ? cached.getAbsolutePath() : ad.getMediaFile());
                break;
            case "mute":
                if (player != null && params != null) {
                    player.setMuted(Boolean.TRUE.equals(params.get("isMute")));
                }
                // The same params are passed on, so a "video_event" entry in them decides which
                // tracking urls fire; without one, nothing is tracked.
                TrackingApiProvider.callApi(context, "trackVideoEvent", params);
                break;
            case "videoEvent":
                TrackingApiProvider.callApi(context, "trackVideoEvent", params);
                break;
            case "release":
                if (player != null) {
                    player.release();
                    if (player.getParent() instanceof ViewGroup) {
                        ((ViewGroup) player.getParent()).removeView(player);
                    }
                    // Only removed when a player existed, so a release with no player changes
                    // nothing.
                    context.remove("video_player");
                }
                break;
            default:
                break;
        }
        if (callback != null) {
            callback.onResult(player);
        }
    }
}
