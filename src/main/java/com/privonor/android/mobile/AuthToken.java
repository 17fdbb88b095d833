/*
 * Holds an authentication token string. of(String) returns a Left Error when NonEmptyString.of
 * yields nothing, else a Right token. toString keeps at most four leading characters plus an
 * ellipsis, so "ab" prints as "ab…".
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

/**
 * A user's authentication token. toString hides all but its first characters.
 */
public final class AuthToken {
    private final String token;

    public static AuthToken of(NonEmptyString token) {
        return new AuthToken(token.getString());
    }

    public static Either<Error, AuthToken> of(String token) {
        return Either.ofOptional(NonEmptyString.of(token).map(AuthToken::of),
                () -> Error.forMessage("Authentication token is empty"));
    }

    public String getToken() {
        return token;
    }

    @NonNull
    @Override
    public String toString() {
        return token.substring(0, Math.min(4, token.length())) + "…";
    }

    private AuthToken(String token) {
        this.token = token;
    }
}
