package com.appharbr.sdk.engine.listeners;

/** A publisher listener that is also told of every incident, reported or blocked. */
public interface AHIncident extends AHListener {
    void onAdIncident(AdIncidentInfo adIncidentInfo);
}
