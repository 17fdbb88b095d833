package com.vallania.sdk.flow.context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The values one ad's flow shares between its steps (the ad, its activity, its settings...).
 */
public class FlowContext {

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return key == null ? null : values.get(key);
    }

    /** A null value removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }
}
