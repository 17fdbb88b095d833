/*
 * Wraps the interval between event feed queries, in milliseconds. equals and hashCode compare only
 * that value, so two 1000 ms periods are equal. greater compares strictly, so two equal periods
 * give false.
 */
package com.privonor.android.mobile;

/**
 * How far apart the event feed is asked for new events.
 */
public final class EventQueryPeriod {
    private final long periodMillis;

    public EventQueryPeriod(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    public long getPeriodMillis() {
        return periodMillis;
    }

    boolean greater(EventQueryPeriod other) {
        return periodMillis > other.periodMillis;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventQueryPeriod && ((EventQueryPeriod) o).periodMillis == periodMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(periodMillis);
    }
}
