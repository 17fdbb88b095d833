package com.dalmeria.sdk.load;

import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.trace.TimingEvent;

/**
 * Posted on the main handler by AdLoader.startRequest; fires once when the configured load timeout
 * elapses without the loader cancelling it.
 */
public final class LoadTimeoutTask implements Runnable {
  public final AdLoader adLoader;

  public LoadTimeoutTask(AdLoader loader) {
    this.adLoader = loader;
  }

  @Override
  public final void run() {
    AdLoader loader = this.adLoader;
    // Clears the loader's reference first so later failLoad or onAdFilled calls do not try to
    // remove a task that has already run.
    loader.timeoutTask = null;

    // the network request did not finish in time
    if (!loader.loadState.hasEvent("net_req_end")) {
      loader.loadState.markEvent("load_timeout", true);
      loader.eventTracker.reportAdRequest(loader.loadState, AdError.TIMEOUT);
      loader.listener.onAdLoadError(AdError.TIMEOUT);
      return;
    }

    loader = this.adLoader;
    // Checked only when the request ended: a missing fill result is then reported as a response
    // timeout.
    TimingEvent adFilledFlag = loader.loadState.getEvent("ad_filled");
    if (adFilledFlag == null)  {
      loader.loadState.markEvent("load_timeout", true);
      Ad ad = loader.currentAd();
      loader.eventTracker.reportAdResponse(loader.loadState, loader.currentAd(), ad != null ? ((AbstractAd) ad).adData : null, AdError.TIMEOUT);
      loader.listener.onAdLoadError(AdError.TIMEOUT);
    }
  }
}
