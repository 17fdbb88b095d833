package com.dalmeria.sdk.load;

import com.dalmeria.sdk.MediationInfo;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.config.ConfigManager;
import com.dalmeria.sdk.trace.TimingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What one load asks for, and the log of the steps of the load and of the ad it gives. The log
 * keeps every mark in order, also the ones marked as failed.
 */
public final class AdBaseParams {
    public final String adUnitId;
    public final String placementId;
    public final AdFormat2 adType;
    public final String requestId;
    public final Object requestOptions;
    public MediationInfo mediationInfo;
    public ConfigManager config;
    public final List<TimingEvent> timings = Collections.synchronizedList(new ArrayList<>());

    public AdBaseParams(String adUnitId, String placementId, AdFormat2 adType, String requestId, Object requestOptions) {
        this.adUnitId = adUnitId;
        this.placementId = placementId;
        this.adType = adType;
        this.requestId = requestId;
        this.requestOptions = requestOptions;
        markEvent("start", true);
    }

    public void markEvent(String name, boolean success) {
        timings.add(new TimingEvent(name, System.currentTimeMillis(), success));
    }

    /**
     * The latest mark of that name, failed or not; null when there is none.
     */
    public TimingEvent getEvent(String name) {
        synchronized (timings) {
            for (int i = timings.size() - 1; i >= 0; i--) {
                if (timings.get(i).name.equals(name)) {
                    return timings.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Whether the step was marked as done.
     */
    public boolean hasEvent(String name) {
        TimingEvent event = getEvent(name);
        return event != null && event.success;
    }

    /**
     * When the step was last marked, 0 when never.
     */
    public long getEventTime(String name) {
        TimingEvent event = getEvent(name);
        return event != null ? event.timestamp : 0;
    }

    /**
     * Milliseconds from one mark to another, -1 when either is missing.
     */
    public long getDuration(String from, String to) {
        TimingEvent start = getEvent(from);
        TimingEvent end = getEvent(to);
        return start != null && end != null ? end.timestamp - start.timestamp : -1;
    }
}
