package com.dalmeria.sdk.trace;

/**
 * One mark in an ad's event log: its name, when it was made and whether the step went well.
 */
public final class TimingEvent {
    public final String name;
    public final long timestamp;
    public final boolean success;

    public TimingEvent(String name, long timestamp, boolean success) {
        this.name = name;
        this.timestamp = timestamp;
        this.success = success;
    }
}
