/*
 * Wraps a string that is never empty; equality and hash code follow the wrapped text.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.Optional;

/**
 * A string that holds at least one character. toString gives the string itself.
 */
public final class NonEmptyString {
    private final String string;

    /**
     * Null and "" give empty.
     */
    public static Optional<NonEmptyString> of(String string) {
        // Only null and "" are refused, so whitespace such as " " is kept as a valid value.
        return string == null || string.isEmpty() ? Optional.empty() : Optional.of(new NonEmptyString(string));
    }

    /**
     * Always non-empty because first is prepended; a null rest counts as "", so ('a', null) gives
     * "a".
     */
    public static NonEmptyString of(char first, String rest) {
        return new NonEmptyString(first + (rest != null ? rest : ""));
    }

    public String getString() {
        return string;
    }

    @NonNull
    @Override
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NonEmptyString && ((NonEmptyString) o).string.equals(string);
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    private NonEmptyString(String string) {
        this.string = string;
    }
}
