package com.nornelix.ad;

/**
 * State flag of the SDK, read by the web listener.
 */
public final class SdkState {
    public static int flag;

    private SdkState() {
    }
}
