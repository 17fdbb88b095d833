// Stand-in for the Nimbus SDK's BuildConfig (the SDK is not served): only its version is read.
package com.adsbynimbus.core;

public final class BuildConfig {
    public static final String VERSION_NAME = "2.26.1";
}
