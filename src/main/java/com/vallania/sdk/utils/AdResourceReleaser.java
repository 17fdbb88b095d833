package com.vallania.sdk.utils;

import android.view.View;

import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * Tells the ad's measurement session (context key "om_sdk") what the ad's views do.
 */
public final class AdResourceReleaser {

    private AdResourceReleaser() {
    }

    private static void om(ComponentContext context, String method, Object data) {
        if (context == null) {
            return;
        }
        Object provider = context.get("om_sdk");
        if (provider instanceof OMSDKApiProvider) {
            ((OMSDKApiProvider) provider).execute(method, data, null, context, false, null);
        }
    }

    /** The ad is gone: the session ends. */
    public static void release(ComponentContext context) {
        om(context, "finish", null);
    }

    public static void releaseBanner(ComponentContext context) {
        om(context, "finish", null);
    }

    public static void releaseOnSkip(ComponentContext context) {
        om(context, "skip", null);
    }

    public static void setPaused(ComponentContext context, boolean paused) {
        om(context, paused ? "pause" : "resume", null);
    }

    public static void onVideoClick(ComponentContext context) {
        om(context, "click", null);
    }

    public static void registerAdView(ComponentContext context, View view) {
        om(context, "registerAdView", view);
    }

    /** The user went to the store from the end card. */
    public static void handleGoStore(ComponentContext context) {
        om(context, "click", null);
    }
}
