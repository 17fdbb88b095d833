/*
 * Describes a retry schedule as one of two immutable variants, each built only through the static
 * factories. Callers branch on the variant with fold rather than with their own type checks.
 * getDefault returns one shared Backout that is built on first use.
 */
package com.privonor.android.mobile;

import java.util.function.Function;

/**
 * How often and how far apart a failed call is tried again: at a fixed interval (Uniform) or
 * with growing delays (Backout).
 */
public abstract class RetryProfile {
    /**
     * Waits the same interval before every attempt. Neither the factory nor the constructor checks
     * the values, so zero or negative numbers pass through unchanged.
     */
    public static final class Uniform extends RetryProfile {
        private final int maxNumAttempts;
        private final long intervalMillis;

        public int getMaxNumAttempts() {
            return maxNumAttempts;
        }

        public long getIntervalMillis() {
            return intervalMillis;
        }

        private Uniform(int maxNumAttempts, long intervalMillis) {
            this.maxNumAttempts = maxNumAttempts;
            this.intervalMillis = intervalMillis;
        }
    }

    public static final class Backout extends RetryProfile {
        private final long baseIntervalMillis;
        /**
         * Boxed so that it can be null. Unboxing a null value into a long throws
         * NullPointerException.
         */
        private final Long maxIntervalMillis;
        /**
         * Also nullable. Read it as a Long, not a long, for the same reason as the cap.
         */
        private final Long maxRandomExtraDelayMillis;
        private final Integer maxNumAttempts;

        public long getBaseIntervalMillis() {
            return baseIntervalMillis;
        }

        /**
         * Null: no cap.
         */
        public Long getMaxIntervalMillis() {
            return maxIntervalMillis;
        }

        public Long getMaxRandomExtraDelayMillis() {
            return maxRandomExtraDelayMillis;
        }

        /**
         * Null: no limit.
         */
        public Integer getMaxNumAttempts() {
            return maxNumAttempts;
        }

        private Backout(long baseIntervalMillis, Long maxIntervalMillis, Long maxRandomExtraDelayMillis, Integer maxNumAttempts) {
            this.baseIntervalMillis = baseIntervalMillis;
            this.maxIntervalMillis = maxIntervalMillis;
            this.maxRandomExtraDelayMillis = maxRandomExtraDelayMillis;
            this.maxNumAttempts = maxNumAttempts;
        }
    }

    public static Uniform forUniform(int maxNumAttempts, long intervalMillis) {
        return new Uniform(maxNumAttempts, intervalMillis);
    }

    public static Backout forBackout(long baseIntervalMillis, Long maxIntervalMillis, Long maxRandomExtraDelayMillis, Integer maxNumAttempts) {
        return new Backout(baseIntervalMillis, maxIntervalMillis, maxRandomExtraDelayMillis, maxNumAttempts);
    }

    /**
     * 500 ms growing to at most 3 s, up to 100 ms extra, 3 retries.
     */
    public static RetryProfile getDefault() {
        return DefaultHolder.INSTANCE;
    }

    /**
     * The private RetryProfile constructor lets only the two nested classes extend it. So anything
     * that is not a Uniform is a Backout, and the cast in the else branch holds.
     */
    public <T> T fold(Function<Uniform, T> ifUniform, Function<Backout, T> ifBackout) {
        return this instanceof Uniform ? ifUniform.apply((Uniform) this) : ifBackout.apply((Backout) this);
    }

    /**
     * The JVM initializes this holder class, and so builds INSTANCE, once, on the first getDefault
     * call. Class-initialization locking keeps concurrent first calls from building two instances.
     */
    private static final class DefaultHolder {
        static final RetryProfile INSTANCE = forBackout(500, 3000L, 100L, 3);
    }

    private RetryProfile() {
    }
}
