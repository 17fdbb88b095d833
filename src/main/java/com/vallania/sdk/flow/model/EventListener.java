package com.vallania.sdk.flow.model;

/**
 * Receives a named result or event.
 */
public interface EventListener {
    void onTrackingResult(String name, Object value);
}
