package com.dalmeria.sdk.event;

/**
 * A record of one interaction with an ad (see InteractionEvent).
 */
public interface MediaCallback {
}
