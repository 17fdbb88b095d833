package com.privonor.android.mobile;

import java.util.function.Consumer;

/**
 * Hands a new JWT from the app to the client: the client switches to it at its next
 * authentication.
 */
public final class JWTRefresher {
    public static final class Sink {
        private Consumer<JWT> callback;

        synchronized void setCallback(Consumer<JWT> callback) {
            this.callback = callback;
        }

        private synchronized Consumer<JWT> getCallback() {
            return callback;
        }
    }

    private final Sink sink = new Sink();

    public void update(JWT jwt) {
        final Consumer<JWT> callback = sink.getCallback();
        if (callback != null && jwt != null) {
            callback.accept(jwt);
        }
    }

    Sink getSink() {
        return sink;
    }
}
