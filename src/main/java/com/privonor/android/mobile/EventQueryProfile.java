package com.privonor.android.mobile;

/**
 * How often, how many times and for how long the event feed is asked: a max tick count or a
 * timeout of 0 or less means no limit.
 */
public final class EventQueryProfile {
    private static final EventQueryPeriod ONCE_PERIOD = new EventQueryPeriod(1000);

    private final EventQueryPeriod period;
    private final long maxTickCount;
    private final long timeoutMillis;

    public static EventQueryProfile create(EventQueryPeriod period, long maxTickCount, long timeoutMillis) {
        return new EventQueryProfile(period, maxTickCount, timeoutMillis);
    }

    static EventQueryProfile createInfinite(EventQueryPeriod period) {
        return new EventQueryProfile(period, 0, 0);
    }

    /**
     * A single query.
     */
    static EventQueryProfile once() {
        return new EventQueryProfile(ONCE_PERIOD, 1, 0);
    }

    public EventQueryPeriod getPeriod() {
        return period;
    }

    public long getMaxTickCount() {
        return maxTickCount;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    private EventQueryProfile(EventQueryPeriod period, long maxTickCount, long timeoutMillis) {
        this.period = period;
        this.maxTickCount = maxTickCount;
        this.timeoutMillis = timeoutMillis;
    }
}
