package com.appharbr.sdk.engine.listeners;

/** The publisher's listener: told when an ad is blocked. */
public interface AHListener {
    void onAdBlocked(AdIncidentInfo adIncidentInfo);
}
