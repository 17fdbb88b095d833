package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * A component run by the flow: {@link #execute} is called with the scene's config; components
 * either override it or {@link #start}, which it calls.
 */
public abstract class BaseComponent implements IComponent {

    public JSONObject componentConfig;

    @Override
    public void execute(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        start(context, executor, config);
    }

    public void start(ComponentContext context, ComponentExecutor executor, JSONObject config) {
    }

    /** Reports the component's result to its executor, which sends the flow on. */
    public void notifyResult(ComponentExecutor executor, boolean success, ComponentError error, ComponentContext context) {
        if (executor != null) {
            executor.onResult(success, error);
        }
    }
}
