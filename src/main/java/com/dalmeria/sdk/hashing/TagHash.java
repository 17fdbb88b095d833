package com.dalmeria.sdk.hashing;

/**
 * Steps a field number into a hash before that field's value is added.
 */
public final class TagHash {
    private TagHash() {
    }

    public static int mix(int hash, int multiplier, int field, int valueMultiplier) {
        return (hash * multiplier + field) * valueMultiplier;
    }
}
