/*
 * Holds a bid's creative markup, price and notice URL, fixed at construction; markup and URL may
 * be null, and toLegacy passes a price of 0.0 when the response has no winning bid.
 */
package com.solrivia.mobile.legacy.rendering.bidding.data.bid;

import androidx.annotation.Nullable;

/** The winning bid as the renderer draws it. */
public class BidResponse {
    @Nullable
    private final String adm;
    private final double price;
    @Nullable
    private final String nurl;

    public BidResponse(@Nullable String adm, double price, @Nullable String nurl) {
        this.adm = adm;
        this.price = price;
        this.nurl = nurl;
    }

    @Nullable
    public String getAdm() {
        return adm;
    }

    public double getPrice() {
        return price;
    }

    @Nullable
    public String getNurl() {
        return nurl;
    }
}
