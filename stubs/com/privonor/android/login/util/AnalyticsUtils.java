package com.privonor.android.login.util;

/**
 * Stand-in for the vendor's login SDK (not served by any registry): the SDK and engine names it
 * would report with its requests. Nothing is sent. The store, inventory and payments SDKs' ones
 * share it.
 */
public class AnalyticsUtils {
    private static volatile String sdk;
    private static volatile String sdkVersion;
    private static volatile String gameEngine;
    private static volatile String gameEngineVersion;

    public static void setSdk(String value) {
        sdk = value;
    }

    public static void setSdkVersion(String value) {
        sdkVersion = value;
    }

    public static void setGameEngine(String value) {
        gameEngine = value;
    }

    public static void setGameEngineVersion(String value) {
        gameEngineVersion = value;
    }

    protected AnalyticsUtils() {
    }
}
