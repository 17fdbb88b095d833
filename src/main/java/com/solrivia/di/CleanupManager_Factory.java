/*
 * Dagger factory for CleanupManager, which needs a mobile LogService, a BidSuccessLogHolder and a
 * PingScheduler. get() resolves the three providers from left to right and passes the results to
 * newInstance(), which calls the constructor directly. The factory stores only the providers and
 * never the objects they return, so each call fetches its dependencies again.
 */
package com.solrivia.di;

import com.solrivia.mobile.logservice.LogService;
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder;
import com.solrivia.mobile.pingScheduler.PingScheduler;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * The LogService here is com.solrivia.mobile.logservice.LogService, not the com.solrivia.credentials
 * class built by LogService_Factory. Both classes have the same simple name.
 */
public final class CleanupManager_Factory implements Factory<CleanupManager> {
  private final Provider<LogService> logServiceProvider;

  private final Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider;

  private final Provider<PingScheduler> pingSchedulerProvider;

  public CleanupManager_Factory(Provider<LogService> logServiceProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider,
      Provider<PingScheduler> pingSchedulerProvider) {
    this.logServiceProvider = logServiceProvider;
    this.bidSuccessLogHolderProvider = bidSuccessLogHolderProvider;
    this.pingSchedulerProvider = pingSchedulerProvider;
  }

  @Override
  public CleanupManager get() {
    // The providers are resolved in constructor-argument order: log service, then bid holder, then
    // ping scheduler.
    return newInstance(logServiceProvider.get(), bidSuccessLogHolderProvider.get(), pingSchedulerProvider.get());
  }

  public static CleanupManager_Factory create(Provider<LogService> logServiceProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider,
      Provider<PingScheduler> pingSchedulerProvider) {
    return new CleanupManager_Factory(logServiceProvider, bidSuccessLogHolderProvider, pingSchedulerProvider);
  }

  /**
   * Builds the manager straight from instances the caller already has, with no providers and no
   * null check on the arguments.
   */
  public static CleanupManager newInstance(LogService logService,
      BidSuccessLogHolder bidSuccessLogHolder, PingScheduler pingScheduler) {
    return new CleanupManager(logService, bidSuccessLogHolder, pingScheduler);
  }
}
