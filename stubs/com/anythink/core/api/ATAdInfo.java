// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.core.api;

import com.anythink.core.basead.adx.api.IATAdxHandler;

import java.util.Map;

/** One loaded ad: its eCPM, its content, and for an ADX placement the handler of its auction. */
public class ATAdInfo {

    final String placementId;
    private final double ecpm;
    public final Map<String, Object> content;
    private final IATAdxHandler adxHandler;

    ATAdInfo(String placementId, double ecpm, Map<String, Object> content, boolean adx) {
        this.placementId = placementId;
        this.ecpm = ecpm;
        this.content = content;
        // An ad that lost its auction is not shown: it leaves the placement's cache.
        this.adxHandler = adx ? (reason, lossPrice, extra) -> StandInSdk.drop(this) : null;
    }

    /** The revenue of one impression, in the currency of the eCPM. */
    public Double getPublisherRevenue() {
        return ecpm / 1000;
    }

    public double getEcpm() {
        return ecpm;
    }

    public IATAdxHandler getAdxHandler() {
        return adxHandler;
    }
}
