package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A JSON Web Token: three base64url parts, of which the header and the payload are JSON objects.
 * The signature is checked by the server, not here.
 */
public final class JWT {
    private final String token;

    public static Either<Error, JWT> parse(String token) {
        if (token == null || token.trim().isEmpty()) {
            return Either.left(Error.forMessage("JWT is empty"));
        }
        final String[] parts = token.trim().split("\\.", -1);
        if (parts.length != 3) {
            return Either.left(Error.of("JWT must have 3 parts, found %d", parts.length));
        }
        try {
            for (int i = 0; i < 2; ++i) {
                new JSONObject(new String(Base64.decode(parts[i], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return Either.left(Error.forThrowable("JWT header or payload is not base64url JSON", e));
        }
        return Either.right(new JWT(token.trim()));
    }

    public String getToken() {
        return token;
    }

    AuthToken toAuthToken() {
        return AuthToken.of(NonEmptyString.of(token).get());
    }

    private JWT(String token) {
        this.token = token;
    }
}
