package com.solrivia.mobile.legacy.rendering.networking;

import com.solrivia.mobile.legacy.rendering.networking.tracking.ServerConnection;

/** Fires a bid's billing URL once its ad is shown, with the price put in for the macro. */
public class DisplayNotifier {
    private static final String AUCTION_PRICE = "${AUCTION_PRICE}";

    private final String url;

    public DisplayNotifier(String url) {
        this.url = url;
    }

    public void notifyDisplay(String price) {
        ServerConnection.fireAndForget(url.replace(AUCTION_PRICE, price));
    }
}
