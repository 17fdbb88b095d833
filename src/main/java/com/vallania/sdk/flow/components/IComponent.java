package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentMessage;

import org.json.JSONObject;

/**
 * A step of a scene flow.
 */
public interface IComponent {

    void execute(ComponentContext context, ComponentExecutor executor, JSONObject config);

    /** Where a component sends its messages. */
    interface ComponentCallback {
        void sendMessage(ComponentMessage message);
    }
}
