package com.vallania.sdk.flow;

import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.model.EventListener;

import java.util.HashMap;

/**
 * Sends a flow's events (onAdClose, adClick, adReward, onShowError...) to the ad's listener.
 */
public class ComponentEventDispatcher {

    public final EventListener listener;
    /** The host's sound setting for video: 1 plays with sound, anything else starts muted. */
    public int muteSetting;

    public ComponentEventDispatcher(EventListener listener) {
        this.listener = listener;
    }

    public void dispatch(String event, Object data) {
        if (listener != null) {
            listener.onTrackingResult(event, data);
        }
    }

    /**
     * A custom event {custom_event: name, custom_params: ApiResultCallback} that the host answers
     * through the callback; without a listener it is answered with null at once.
     */
    public void dispatch(HashMap<String, Object> params) {
        Object callback = params.get("custom_params");
        if (listener == null) {
            if (callback instanceof ApiResultCallback) {
                ((ApiResultCallback) callback).onResult(null);
            }
            return;
        }
        listener.onTrackingResult((String) params.get("custom_event"), callback);
    }
}
