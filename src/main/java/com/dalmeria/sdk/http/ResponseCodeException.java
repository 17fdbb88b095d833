package com.dalmeria.sdk.http;

import com.dalmeria.sdk.net.ApiException;

/**
 * The server answered with an HTTP status other than 200; the code is that status.
 */
public final class ResponseCodeException extends ApiException {
    public ResponseCodeException(int code, String message) {
        super(code, message);
    }
}
