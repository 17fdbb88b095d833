package com.dalmeria.sdk.render;

import com.dalmeria.sdk.event.NativeEventDispatcher;
import com.dalmeria.sdk.interaction.InteractionContext;

/**
 * Where the interactions with a native or video ad go: the ad itself.
 */
public final class AdEventHandler implements NativeEventDispatcher, InteractionContext {
    public final AbstractNativeAd ad;

    public AdEventHandler(AbstractNativeAd ad) {
        this.ad = ad;
    }
}
