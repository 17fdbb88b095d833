package com.privonor.android.mobile;

/**
 * Stores the OAuth2 client ID.
 */
public final class OAuth2ClientId {
    private final int value;

    /**
     * Returns the wrapped integer value.
     *
     * @return the OAuth2 client ID.
     */
    public int toInteger() {
        return value;
    }

    /**
     * Attempts to create a client ID wrapper from the specified value.
     *
     * @param value An integer to wrap.
     * @return An OAuth2 client ID wrapper or failure info.
     */
    public static Either<Error, OAuth2ClientId> parse(int value) {
        // Negative values are rejected; zero is accepted.
        if (value < 0) {
            return Either.left(Error.forMessage("Failed to parse OAuth2 client ID."));
        }
        return Either.right(new OAuth2ClientId(value));
    }

    /**
     * Package-private so outside code must go through parse and its range check.
     */
    OAuth2ClientId(int value) {
        this.value = value;
    }
}
