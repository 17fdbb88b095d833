/*
 * Supplies SendEventService by giving the module's providesSendEventService an HttpClient resolved
 * from its provider, and rejects a null result.
 */
package com.solrivia.bidservice.di;

import com.solrivia.mobile.eventService.sendEventService.SendEventService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

public final class BidServiceModule_ProvidesSendEventServiceFactory implements Factory<SendEventService> {
  private final BidServiceModule module;

  private final Provider<HttpClient> httpClientProvider;

  public BidServiceModule_ProvidesSendEventServiceFactory(BidServiceModule module,
      Provider<HttpClient> httpClientProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
  }

  /**
   * The client is looked up on every call, so each SendEventService built here gets whatever
   * instance the HttpClient provider yields at that moment.
   */
  @Override
  public SendEventService get() {
    return providesSendEventService(module, httpClientProvider.get());
  }

  public static BidServiceModule_ProvidesSendEventServiceFactory create(BidServiceModule module,
      Provider<HttpClient> httpClientProvider) {
    return new BidServiceModule_ProvidesSendEventServiceFactory(module, httpClientProvider);
  }

  /**
   * checkNotNullFromProvides raises NullPointerException if the module returns null.
   */
  public static SendEventService providesSendEventService(BidServiceModule module,
      HttpClient httpClient) {
    return Preconditions.checkNotNullFromProvides(module.providesSendEventService(httpClient));
  }
}
