package com.dalmeria.sdk.net;

/**
 * A failed request: 700 no connection, 701 connect timeout, 702 read timeout, 800 unreadable
 * answer, 900 refused for a restricted user; an HTTP status for a ResponseCodeException.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
