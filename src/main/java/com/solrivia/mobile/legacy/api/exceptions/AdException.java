package com.solrivia.mobile.legacy.api.exceptions;

/** A failure of the renderer; the type names its kind. */
public class AdException extends Exception {
    public static final String INTERNAL_ERROR = "SDK internal error";

    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
