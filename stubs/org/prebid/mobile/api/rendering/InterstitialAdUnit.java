// Stand-in for Prebid's InterstitialAdUnit (not served in the version used). It keeps the event handler
// that renders through GAM; a unit that Prebid renders itself has none.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

public class InterstitialAdUnit {
    private final InterstitialEventHandler eventHandler;

    public InterstitialAdUnit(InterstitialEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
}
