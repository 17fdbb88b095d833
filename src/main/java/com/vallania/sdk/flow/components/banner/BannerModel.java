/*
 * Holds what a web ad presenter works with: the hosting AdActivity, or null for a banner, the flow
 * context, the broadcast id, and an optional lifecycle receiver. release unregisters that receiver
 * and clears the field, so a second call does nothing.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * What a web ad's presenter works on: its activity (null for a banner), context and id.
 */
public class BannerModel {
    public final AdActivity activity;
    public final ComponentContext componentContext;
    public final long broadcastId;
    /**
     * Not set by the constructor; a receiver assigned here is unregistered by release.
     */
    public AdActivityLifecycleReceiver lifecycleReceiver;

    public BannerModel(AdActivity activity, ComponentContext componentContext, long broadcastId) {
        this.activity = activity;
        this.componentContext = componentContext;
        this.broadcastId = broadcastId;
    }

    public void release() {
        if (lifecycleReceiver != null) {
            lifecycleReceiver.unregister(lifecycleReceiver);
            lifecycleReceiver = null;
        }
    }
}
