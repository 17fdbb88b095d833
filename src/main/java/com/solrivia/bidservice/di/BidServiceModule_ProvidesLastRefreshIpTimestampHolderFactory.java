/*
 * Supplies LastRefreshIpTimestampHolder straight from the module's
 * providesLastRefreshIpTimestampHolder, which takes no dependencies, and null-checks the result.
 */
package com.solrivia.bidservice.di;

import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BidServiceModule_ProvidesLastRefreshIpTimestampHolderFactory implements Factory<LastRefreshIpTimestampHolder> {
  private final BidServiceModule module;

  public BidServiceModule_ProvidesLastRefreshIpTimestampHolderFactory(BidServiceModule module) {
    this.module = module;
  }

  /**
   * Each call invokes the module method again. Several other factories take this holder, so
   * whether they see one shared instance depends on what the module method returns on repeated
   * calls.
   */
  @Override
  public LastRefreshIpTimestampHolder get() {
    return providesLastRefreshIpTimestampHolder(module);
  }

  public static BidServiceModule_ProvidesLastRefreshIpTimestampHolderFactory create(
      BidServiceModule module) {
    return new BidServiceModule_ProvidesLastRefreshIpTimestampHolderFactory(module);
  }

  public static LastRefreshIpTimestampHolder providesLastRefreshIpTimestampHolder(
      BidServiceModule module) {
    return Preconditions.checkNotNullFromProvides(module.providesLastRefreshIpTimestampHolder());
  }
}
