/*
 * Base for ads that keep a public ready flag and an AdController built around this ad; subclasses
 * define what happens when the ad is displayed.
 */
package com.dalmeria.sdk.load;

import android.content.Context;

import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;

public abstract class AdContainer extends AbstractAd {
  public boolean ready = false;

  /**
   * InterstitialActivity.onDestroy removes this controller's hideTask from the main handler and
   * clears its pending flag.
   */
  public final AdController pendingHider;

  public AdContainer(Context context, AdBaseParams params, AdRequest2 adData, AdConfigStore adConfig, RequestQueue eventSender, AdEventReporter eventTracker, long timeoutMillis) {
    super(context, params, adData, adConfig, eventSender, eventTracker, timeoutMillis);
    this.pendingHider = new AdController(this);
  }

  public abstract void onDisplayed();

}
