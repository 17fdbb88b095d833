/*
 * Wraps a UUID parsed from text.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * The UUID of a Login project.
 */
public final class LoginUuid {
    private final UUID uuid;

    /**
     * Surrounding whitespace is trimmed first. A null value or a malformed UUID throws inside the
     * try and comes back as a left Error that quotes the input.
     */
    public static Either<Error, LoginUuid> parse(String value) {
        try {
            return Either.right(new LoginUuid(UUID.fromString(value.trim())));
        } catch (Exception e) {
            return Either.left(Error.of(e, "Failed to parse login UUID '%s'", value));
        }
    }

    public UUID toUuid() {
        return uuid;
    }

    @NonNull
    @Override
    public String toString() {
        return uuid.toString();
    }

    private LoginUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
