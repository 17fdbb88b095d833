package com.dalmeria.sdk.render;

/**
 * How often a native ad's video was played.
 */
public final class RenderStats {
    /**
     * The counts kept.
     */
    public static final class Stats {
        public final Timing timing = new Timing();
    }

    /**
     * The play count.
     */
    public static final class Timing {
        public int count;
    }

    public final Stats stats = new Stats();
}
