/*
 * Immutable pair of an error code and a message. createCustomInternalMsg only wraps the
 * constructor, and toString gives the form written into the flow's result logs.
 */
package com.vallania.sdk.flow.model;

/**
 * An error of a flow step: a code and a message.
 */
public class ComponentError {
    public final int code;
    private final String message;

    public ComponentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ComponentError createCustomInternalMsg(int code, String message) {
        return new ComponentError(code, message);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ComponentError{code=" + code + ", message=" + message + "}";
    }
}
