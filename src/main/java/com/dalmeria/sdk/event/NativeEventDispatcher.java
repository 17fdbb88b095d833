package com.dalmeria.sdk.event;

/**
 * Where the interactions with an ad go.
 */
public interface NativeEventDispatcher {
}
