package com.dalmeria.sdk.auction;

import android.content.Context;

import com.dalmeria.sdk.AdListener;
import com.dalmeria.sdk.touch.AdSize;

/**
 * A loaded ad, as the app or a mediation layer holds it.
 */
public interface Ad {
    void destroy();

    boolean isExpired();

    void setAdListener(AdListener listener);

    double getPrice();

    void notifyAdWin(String bidder, double price);

    void notifyAdLoss(String bidder, double price, int reason);

    AdSize getAdSize();

    Context getContext();

    String getCreativeId();
}
