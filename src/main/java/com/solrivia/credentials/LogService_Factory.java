/*
 * Dagger factory that joins a web log service and a database log service into one credentials
 * LogService. create() stores the two providers, get() resolves both of them, and newInstance()
 * passes the results to the LogService constructor.
 */
package com.solrivia.credentials;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a com.solrivia.credentials LogService from the web and database log services. Each get()
 * call constructs a new instance, and this factory caches none.
 */
public final class LogService_Factory implements Factory<LogService> {
  private final Provider<SdkLogWebService> sdkLogWebServiceProvider;

  private final Provider<SdkLogDatabaseService> sdkLogDatabaseServiceProvider;

  public LogService_Factory(Provider<SdkLogWebService> sdkLogWebServiceProvider,
      Provider<SdkLogDatabaseService> sdkLogDatabaseServiceProvider) {
    this.sdkLogWebServiceProvider = sdkLogWebServiceProvider;
    this.sdkLogDatabaseServiceProvider = sdkLogDatabaseServiceProvider;
  }

  /**
   * Java evaluates arguments left to right, so the web service provider is resolved before the
   * database one. The factory calls get() on both providers every time and keeps no references to
   * what they return.
   */
  @Override
  public LogService get() {
    return newInstance(sdkLogWebServiceProvider.get(), sdkLogDatabaseServiceProvider.get());
  }

  public static LogService_Factory create(Provider<SdkLogWebService> sdkLogWebServiceProvider,
      Provider<SdkLogDatabaseService> sdkLogDatabaseServiceProvider) {
    return new LogService_Factory(sdkLogWebServiceProvider, sdkLogDatabaseServiceProvider);
  }

  /**
   * Builds the service straight from instances the caller already has, with no providers involved;
   * get() reaches the constructor through this method.
   */
  public static LogService newInstance(SdkLogWebService sdkLogWebService,
      SdkLogDatabaseService sdkLogDatabaseService) {
    return new LogService(sdkLogWebService, sdkLogDatabaseService);
  }
}
