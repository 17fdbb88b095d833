package com.nornelix.ad;

/**
 * Status value of the SDK, read when an ad activity is destroyed.
 */
public final class AdConstants {
    public static int status;

    private AdConstants() {
    }
}
