package com.dalmeria.sdk.hashing;

/**
 * First step of a message hash: the seed mixed with the descriptor's hash, then the first field's
 * multiplier, number and second multiplier.
 */
public final class SeedHash {
    private SeedHash() {
    }

    public static int of(Object descriptor, int seed, int multiplier, int field, int valueMultiplier) {
        return ((seed + descriptor.hashCode()) * multiplier + field) * valueMultiplier;
    }
}
