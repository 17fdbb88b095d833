/*
 * Dagger factory for SessionLoggerService, which takes a credentials LogService as its only
 * dependency. Each get() resolves that LogService from the stored provider and then builds a new
 * logger around it.
 */
package com.solrivia.credentials;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionLoggerService_Factory implements Factory<SessionLoggerService> {
  private final Provider<LogService> logServiceProvider;

  public SessionLoggerService_Factory(Provider<LogService> logServiceProvider) {
    this.logServiceProvider = logServiceProvider;
  }

  @Override
  public SessionLoggerService get() {
    return newInstance(logServiceProvider.get());
  }

  public static SessionLoggerService_Factory create(Provider<LogService> logServiceProvider) {
    return new SessionLoggerService_Factory(logServiceProvider);
  }

  /**
   * Builds the logger straight from a LogService the caller already holds, skipping the provider.
   */
  public static SessionLoggerService newInstance(LogService logService) {
    return new SessionLoggerService(logService);
  }
}
