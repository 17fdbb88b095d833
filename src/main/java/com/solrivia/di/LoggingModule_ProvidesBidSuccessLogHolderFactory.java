/*
 * Supplies BidSuccessLogHolder by calling the module's providesBidSuccessLogHolder and rejecting a
 * null result.
 */
package com.solrivia.di;

import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggingModule_ProvidesBidSuccessLogHolderFactory implements Factory<BidSuccessLogHolder> {
  private final LoggingModule module;

  public LoggingModule_ProvidesBidSuccessLogHolderFactory(LoggingModule module) {
    this.module = module;
  }

  @Override
  public BidSuccessLogHolder get() {
    return providesBidSuccessLogHolder(module);
  }

  public static LoggingModule_ProvidesBidSuccessLogHolderFactory create(LoggingModule module) {
    return new LoggingModule_ProvidesBidSuccessLogHolderFactory(module);
  }

  /**
   * Throws a NullPointerException if the module returns null.
   */
  public static BidSuccessLogHolder providesBidSuccessLogHolder(LoggingModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesBidSuccessLogHolder());
  }
}
