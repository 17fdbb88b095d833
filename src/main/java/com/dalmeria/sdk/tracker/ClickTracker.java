package com.dalmeria.sdk.tracker;

/**
 * A click tracker; it is sent on the first click.
 */
public final class ClickTracker extends Tracker {
}
