package com.dalmeria.sdk.tracker;

/**
 * An impression tracker.
 */
public final class ImpressionTracker extends Tracker {
}
