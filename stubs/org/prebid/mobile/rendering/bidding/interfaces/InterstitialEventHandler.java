// Stand-in for Prebid's InterstitialEventHandler: the handler that renders a bid through GAM.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface InterstitialEventHandler {
}
