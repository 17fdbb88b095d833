package com.vallania.sdk.flow.model;

import java.util.HashMap;

/**
 * A message from a component to its executor: the executor runs what the scene config names
 * for eventName and answers through resultCallback.
 */
public class ComponentMessage {
    public String eventName;
    public final HashMap<String, Object> params = new HashMap<>();
    public EventListener resultCallback;
}
