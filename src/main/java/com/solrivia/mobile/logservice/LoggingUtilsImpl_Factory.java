/*
 * Builds a LoggingUtilsImpl from a LogService and a BidSuccessLogHolder. The constructor, or
 * create, stores one provider for each dependency. get() pulls a value from each provider and
 * hands both to newInstance, which runs the constructor.
 */
package com.solrivia.mobile.logservice;

import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoggingUtilsImpl_Factory implements Factory<LoggingUtilsImpl> {
  private final Provider<LogService> logServiceProvider;

  private final Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider;

  public LoggingUtilsImpl_Factory(Provider<LogService> logServiceProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider) {
    this.logServiceProvider = logServiceProvider;
    this.bidSuccessLogHolderProvider = bidSuccessLogHolderProvider;
  }

  @Override
  public LoggingUtilsImpl get() {
    // Java evaluates arguments left to right, so the LogService provider is queried before the
    // holder provider, and each call yields a new LoggingUtilsImpl.
    return newInstance(logServiceProvider.get(), bidSuccessLogHolderProvider.get());
  }

  public static LoggingUtilsImpl_Factory create(
      Provider<LogService> logServiceProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider) {
    return new LoggingUtilsImpl_Factory(logServiceProvider, bidSuccessLogHolderProvider);
  }

  public static LoggingUtilsImpl newInstance(LogService logService,
      BidSuccessLogHolder bidSuccessLogHolder) {
    return new LoggingUtilsImpl(logService, bidSuccessLogHolder);
  }
}
