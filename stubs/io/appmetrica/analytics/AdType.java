package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's ad type (see AppMetrica).
 */
public enum AdType {
    NATIVE, BANNER, REWARDED, INTERSTITIAL, MREC, OTHER
}
