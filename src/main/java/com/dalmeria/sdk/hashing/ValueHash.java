package com.dalmeria.sdk.hashing;

/**
 * Adds a field value to a hash, then steps in the next field's number.
 */
public final class ValueHash {
    private ValueHash() {
    }

    public static int mix(int hash, int value, int multiplier, int nextField, int valueMultiplier) {
        return ((hash + value) * multiplier + nextField) * valueMultiplier;
    }
}
