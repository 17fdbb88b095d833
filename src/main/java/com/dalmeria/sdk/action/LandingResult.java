package com.dalmeria.sdk.action;

/**
 * Whether a link was opened in another app.
 */
public final class LandingResult {
    public final boolean success;
    public final String error;

    public LandingResult(boolean success, String error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }
}
