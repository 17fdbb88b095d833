package com.vallania.sdk.flow.executor;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs what a scene's config names for its component. Its keys: "messages" (message name to
 * actions), "on_success" / "on_fail" (the component's result), "on_finish" (the step is done)
 * and "on_close" (the ad is closed; defaults to on_finish). An action is an API call written
 * "@{Provider.method()}", or a scene key to go to; a key may hold one action or an array.
 */
public class ComponentExecutor implements IComponent.ComponentCallback {

    public final ComponentContext context;
    public final String scene;
    public final JSONObject config;
    private final AtomicBoolean resultSent = new AtomicBoolean();
    private final AtomicBoolean finished = new AtomicBoolean();
    /** Callbacks of calls not yet answered; providers may hold them only weakly. */
    private final Set<ApiResultCallback> pending = ConcurrentHashMap.newKeySet();

    public ComponentExecutor(ComponentContext context, String scene, JSONObject config) {
        this.context = context;
        this.scene = scene;
        this.config = config;
    }

    /**
     * Runs the actions of the message's name, from the config in its params ("config") or the
     * scene's own; each API result goes to the message's resultCallback.
     */
    @Override
    public void sendMessage(ComponentMessage message) {
        Object given = message.params.get("config");
        JSONObject cfg = given instanceof JSONObject ? (JSONObject) given : config;
        JSONObject messages = cfg == null ? null : cfg.optJSONObject("messages");
        Object actions = messages == null ? null : messages.opt(String.valueOf(message.eventName));
        if (actions == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + scene + "] no action for message " + message.eventName);
            return;
        }
        run(actions, message);
    }

    /** The component's result, taken once. */
    public void onResult(boolean success, ComponentError error) {
        if (!resultSent.compareAndSet(false, true)) {
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + scene + "] result " + success + (error == null ? "" : " " + error));
        if (config != null) {
            run(config.opt(success ? "on_success" : "on_fail"), null);
        }
    }

    /** The step is done (a video ended or was closed, an end card was closed); taken once. */
    public void finish() {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + scene + "] finish");
        if (config != null) {
            run(config.opt("on_finish"), null);
        }
    }

    /** The user closed the ad. */
    public void close() {
        if (config != null && config.has("on_close")) {
            if (finished.compareAndSet(false, true)) {
                run(config.opt("on_close"), null);
            }
            return;
        }
        finish();
    }

    private void run(Object actions, ComponentMessage message) {
        if (actions instanceof JSONArray) {
            JSONArray array = (JSONArray) actions;
            for (int i = 0; i < array.length(); i++) {
                run(array.opt(i), message);
            }
            return;
        }
        if (!(actions instanceof String)) {
            return;
        }
        String action = (String) actions;
        if (action.startsWith("@{")) {
            ApiCallConfig call = new ApiCallConfig(action, false);
            call.message = message;
            if (message != null) {
                call.params = message.params;
            }
            ApiResultCallback<Object> callback = new ApiResultCallback<Object>() {
                @Override
                public void onResult(Object result) {
                    pending.remove(this);
                    if (message != null && message.resultCallback != null) {
                        message.resultCallback.onTrackingResult(message.eventName, result);
                    }
                }
            };
            pending.add(callback);
            ApiRegistry.INSTANCE.execute(call, context, callback);
        } else if (context != null) {
            context.navigate(action);
        }
    }
}
