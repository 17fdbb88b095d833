package com.dalmeria.sdk.auction;

import com.dalmeria.sdk.action.AdBridge;

/**
 * An ad whose page talks to the SDK through a bridge.
 */
public interface ViewabilityListener {
    AdBridge getBridge();
}
