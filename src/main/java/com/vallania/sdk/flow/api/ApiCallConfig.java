package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.model.ComponentMessage;

import java.util.Map;

/**
 * One API call: its expression "@{Provider.method()}", its data and the message it answers.
 */
public class ApiCallConfig {
    public final String expression;
    public final boolean priorExecution;
    public Map<String, Object> params;
    public ComponentMessage message;

    public ApiCallConfig(String expression, boolean priorExecution) {
        this.expression = expression;
        this.priorExecution = priorExecution;
    }
}
