package com.dalmeria.sdk.ad;

/**
 * Marks a native ad. The native format is not part of this SDK's build; the reports only ask.
 */
public interface NativeAdWrapper {
}
