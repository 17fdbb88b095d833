/*
 * Supplies BidWebService by resolving an HttpClient and a LogService from their providers at
 * lookup time and passing both to the module's providesBidWebService. The result is null-checked
 * before it is returned.
 */
package com.solrivia.bidservice.di;

import com.solrivia.bidservice.openrtb.BidWebService;
import com.solrivia.mobile.logservice.LogService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

public final class BidServiceModule_ProvidesBidWebServiceFactory implements Factory<BidWebService> {
  private final BidServiceModule module;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<LogService> logServiceProvider;

  public BidServiceModule_ProvidesBidWebServiceFactory(BidServiceModule module,
      Provider<HttpClient> httpClientProvider, Provider<LogService> logServiceProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.logServiceProvider = logServiceProvider;
  }

  /**
   * The HttpClient provider is queried before the LogService provider, and each call repeats both
   * lookups and the module call.
   */
  @Override
  public BidWebService get() {
    return providesBidWebService(module, httpClientProvider.get(), logServiceProvider.get());
  }

  public static BidServiceModule_ProvidesBidWebServiceFactory create(BidServiceModule module,
      Provider<HttpClient> httpClientProvider, Provider<LogService> logServiceProvider) {
    return new BidServiceModule_ProvidesBidWebServiceFactory(module, httpClientProvider, logServiceProvider);
  }

  /**
   * Callable with both dependencies already in hand, bypassing the providers. Throws
   * NullPointerException through checkNotNullFromProvides when the module returns null.
   */
  public static BidWebService providesBidWebService(BidServiceModule module,
      HttpClient httpClient, LogService logService) {
    return Preconditions.checkNotNullFromProvides(module.providesBidWebService(httpClient, logService));
  }
}
