package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentMessage;

/**
 * A named group of methods that a scene config can call as "@{Name.method()}".
 */
public interface ApiProvider {
    void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                 boolean priorExecution, ApiResultCallback callback);
}
