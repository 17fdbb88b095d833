/*
 * Builds a PingSchedulerImpl from a PingService and a LastRefreshIpTimestampHolder. The two
 * providers are stored once, through create or the constructor. get() reads both providers on
 * every call and hands the values to newInstance, which invokes the constructor.
 */
package com.solrivia.mobile.pingScheduler;

import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder;
import com.solrivia.mobile.pingWebService.pingService.PingService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PingSchedulerImpl_Factory implements Factory<PingSchedulerImpl> {
  private final Provider<PingService> pingServiceProvider;

  private final Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider;

  public PingSchedulerImpl_Factory(Provider<PingService> pingServiceProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    this.pingServiceProvider = pingServiceProvider;
    this.lastRefreshIpTimestampHolderProvider = lastRefreshIpTimestampHolderProvider;
  }

  @Override
  public PingSchedulerImpl get() {
    // The ping service provider is read first; if it throws, the timestamp holder provider is
    // never called and no scheduler is built.
    return newInstance(pingServiceProvider.get(), lastRefreshIpTimestampHolderProvider.get());
  }

  public static PingSchedulerImpl_Factory create(
      Provider<PingService> pingServiceProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    return new PingSchedulerImpl_Factory(pingServiceProvider, lastRefreshIpTimestampHolderProvider);
  }

  /**
   * Usable without providers when both dependencies are already at hand.
   */
  public static PingSchedulerImpl newInstance(PingService pingService,
      LastRefreshIpTimestampHolder lastRefreshIpTimestampHolder) {
    return new PingSchedulerImpl(pingService, lastRefreshIpTimestampHolder);
  }
}
