/*
 * Supplies PingScheduler by resolving a PingService and a LastRefreshIpTimestampHolder from
 * providers and handing both to the module's providesPingScheduler, whose result must not be null.
 * The same holder type is also requested by the device data factories, so the scheduler and the
 * device data services draw on one binding for it.
 */
package com.solrivia.bidservice.di;

import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder;
import com.solrivia.mobile.pingScheduler.PingScheduler;
import com.solrivia.mobile.pingWebService.pingService.PingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BidServiceModule_ProvidesPingSchedulerFactory implements Factory<PingScheduler> {
  private final BidServiceModule module;

  private final Provider<PingService> pingServiceProvider;

  private final Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider;

  public BidServiceModule_ProvidesPingSchedulerFactory(BidServiceModule module,
      Provider<PingService> pingServiceProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    this.module = module;
    this.pingServiceProvider = pingServiceProvider;
    this.lastRefreshIpTimestampHolderProvider = lastRefreshIpTimestampHolderProvider;
  }

  /**
   * PingService is resolved before the holder, and both lookups and the module call repeat on each
   * get().
   */
  @Override
  public PingScheduler get() {
    return providesPingScheduler(module, pingServiceProvider.get(), lastRefreshIpTimestampHolderProvider.get());
  }

  public static BidServiceModule_ProvidesPingSchedulerFactory create(BidServiceModule module,
      Provider<PingService> pingServiceProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    return new BidServiceModule_ProvidesPingSchedulerFactory(module, pingServiceProvider, lastRefreshIpTimestampHolderProvider);
  }

  /**
   * A null scheduler from the module turns into a NullPointerException via
   * checkNotNullFromProvides rather than reaching the places it is injected.
   */
  public static PingScheduler providesPingScheduler(BidServiceModule module,
      PingService pingService, LastRefreshIpTimestampHolder lastRefreshIpTimestampHolder) {
    return Preconditions.checkNotNullFromProvides(module.providesPingScheduler(pingService, lastRefreshIpTimestampHolder));
  }
}
