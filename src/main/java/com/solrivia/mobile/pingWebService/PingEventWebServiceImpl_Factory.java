/*
 * Builds a PingEventWebServiceImpl around a Ktor HttpClient. get() takes the client from the held
 * provider on every call and passes it to newInstance, which calls the constructor.
 */
package com.solrivia.mobile.pingWebService;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

public final class PingEventWebServiceImpl_Factory implements Factory<PingEventWebServiceImpl> {
  private final Provider<HttpClient> httpClientProvider;

  public PingEventWebServiceImpl_Factory(Provider<HttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public PingEventWebServiceImpl get() {
    // A new service object is built on each call, even if the provider hands back the same client.
    return newInstance(httpClientProvider.get());
  }

  public static PingEventWebServiceImpl_Factory create(Provider<HttpClient> httpClientProvider) {
    return new PingEventWebServiceImpl_Factory(httpClientProvider);
  }

  public static PingEventWebServiceImpl newInstance(HttpClient httpClient) {
    return new PingEventWebServiceImpl(httpClient);
  }
}
