/*
 * Supplies LoggingUtils: get() takes the current mobile LogService and BidSuccessLogHolder from
 * its two providers and passes them to the module's provideLoggingUtils, rejecting a null result.
 */
package com.solrivia.di;

import com.solrivia.mobile.logservice.LogService;
import com.solrivia.mobile.logservice.LoggingUtils;
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class LoggingModule_ProvideLoggingUtilsFactory implements Factory<LoggingUtils> {
  private final LoggingModule module;

  private final Provider<LogService> logServiceProvider;

  private final Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider;

  public LoggingModule_ProvideLoggingUtilsFactory(LoggingModule module,
      Provider<LogService> logServiceProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider) {
    this.module = module;
    this.logServiceProvider = logServiceProvider;
    this.bidSuccessLogHolderProvider = bidSuccessLogHolderProvider;
  }

  @Override
  public LoggingUtils get() {
    // Reads both providers on every call; whether a call builds a new LoggingUtils depends on the
    // caller, and the component wraps this factory in DoubleCheck.
    return provideLoggingUtils(module, logServiceProvider.get(), bidSuccessLogHolderProvider.get());
  }

  public static LoggingModule_ProvideLoggingUtilsFactory create(LoggingModule module,
      Provider<LogService> logServiceProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider) {
    return new LoggingModule_ProvideLoggingUtilsFactory(module, logServiceProvider, bidSuccessLogHolderProvider);
  }

  /**
   * Throws a NullPointerException if the module method returns null.
   */
  public static LoggingUtils provideLoggingUtils(LoggingModule instance, LogService logService,
      BidSuccessLogHolder bidSuccessLogHolder) {
    return Preconditions.checkNotNullFromProvides(instance.provideLoggingUtils(logService, bidSuccessLogHolder));
  }
}
