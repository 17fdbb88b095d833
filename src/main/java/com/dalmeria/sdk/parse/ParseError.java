package com.dalmeria.sdk.parse;

import com.dalmeria.sdk.AdError;

/**
 * A VAST failure, with the cause as its detail.
 */
public final class ParseError extends AdError {
    public ParseError(AdError error, Throwable cause) {
        super(error.code, error.message, cause != null ? String.valueOf(cause.getMessage()) : error.detail);
    }
}
