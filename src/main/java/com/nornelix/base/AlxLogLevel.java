package com.nornelix.base;

/**
 * What a log line is about: a marker of the normal flow, an error, or an open (public) event.
 */
public enum AlxLogLevel {
    MARK,
    ERROR,
    OPEN
}
