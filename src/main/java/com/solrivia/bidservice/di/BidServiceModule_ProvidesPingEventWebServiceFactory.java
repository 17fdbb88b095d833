/*
 * Supplies PingEventWebService by passing an HttpClient, resolved from its provider on each
 * lookup, to the module's providesPingEventWebService, and rejects a null result.
 */
package com.solrivia.bidservice.di;

import com.solrivia.mobile.pingWebService.PingEventWebService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

public final class BidServiceModule_ProvidesPingEventWebServiceFactory implements Factory<PingEventWebService> {
  private final BidServiceModule module;

  private final Provider<HttpClient> httpClientProvider;

  public BidServiceModule_ProvidesPingEventWebServiceFactory(BidServiceModule module,
      Provider<HttpClient> httpClientProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
  }

  /**
   * No caching happens here: every call fetches the client again and calls the module method anew.
   */
  @Override
  public PingEventWebService get() {
    return providesPingEventWebService(module, httpClientProvider.get());
  }

  public static BidServiceModule_ProvidesPingEventWebServiceFactory create(BidServiceModule module,
      Provider<HttpClient> httpClientProvider) {
    return new BidServiceModule_ProvidesPingEventWebServiceFactory(module, httpClientProvider);
  }

  /**
   * Callable with an HttpClient already in hand, bypassing the provider. checkNotNullFromProvides
   * throws NullPointerException when the module returns null.
   */
  public static PingEventWebService providesPingEventWebService(BidServiceModule module,
      HttpClient httpClient) {
    return Preconditions.checkNotNullFromProvides(module.providesPingEventWebService(httpClient));
  }
}
