/*
 * Supplies the mobile logservice LogService by passing a DefaultLogService from its provider to
 * the module's providesLogService and rejecting a null result.
 */
package com.solrivia.di;

import com.solrivia.mobile.logservice.DefaultLogService;
import com.solrivia.mobile.logservice.LogService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class LoggingModule_ProvidesLogServiceFactory implements Factory<LogService> {
  private final LoggingModule module;

  private final Provider<DefaultLogService> defaultLogServiceProvider;

  public LoggingModule_ProvidesLogServiceFactory(LoggingModule module,
      Provider<DefaultLogService> defaultLogServiceProvider) {
    this.module = module;
    this.defaultLogServiceProvider = defaultLogServiceProvider;
  }

  @Override
  public LogService get() {
    // Asks defaultLogServiceProvider on every call; in the component that provider is unscoped, so
    // only the DoubleCheck wrapper keeps this to one DefaultLogService.
    return providesLogService(module, defaultLogServiceProvider.get());
  }

  public static LoggingModule_ProvidesLogServiceFactory create(LoggingModule module,
      Provider<DefaultLogService> defaultLogServiceProvider) {
    return new LoggingModule_ProvidesLogServiceFactory(module, defaultLogServiceProvider);
  }

  /**
   * Throws a NullPointerException if the module returns null.
   */
  public static LogService providesLogService(LoggingModule instance,
      DefaultLogService defaultLogService) {
    return Preconditions.checkNotNullFromProvides(instance.providesLogService(defaultLogService));
  }
}
