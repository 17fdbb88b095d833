/*
 * A checked exception that carries only a message about a url that can't be used.
 */
package com.vallania.sdk.base.common.exception;

public class UnsupportedUrlException extends Exception {
    public UnsupportedUrlException(String message) {
        super(message);
    }
}
