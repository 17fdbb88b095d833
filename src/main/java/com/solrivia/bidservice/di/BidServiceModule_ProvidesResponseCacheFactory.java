/*
 * Supplies ResponseCache straight from the module's dependency-free providesResponseCache,
 * throwing a NullPointerException through checkNotNullFromProvides if that method returns null.
 */
package com.solrivia.bidservice.di;

import com.solrivia.bidservice.ResponseCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BidServiceModule_ProvidesResponseCacheFactory implements Factory<ResponseCache> {
  private final BidServiceModule module;

  public BidServiceModule_ProvidesResponseCacheFactory(BidServiceModule module) {
    this.module = module;
  }

  /**
   * Each call invokes the module method again, so whether BidService instances share one cache
   * rests on what that method returns.
   */
  @Override
  public ResponseCache get() {
    return providesResponseCache(module);
  }

  public static BidServiceModule_ProvidesResponseCacheFactory create(BidServiceModule module) {
    return new BidServiceModule_ProvidesResponseCacheFactory(module);
  }

  public static ResponseCache providesResponseCache(BidServiceModule module) {
    return Preconditions.checkNotNullFromProvides(module.providesResponseCache());
  }
}
