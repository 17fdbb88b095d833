/*
 * Dagger factory that gets SdkLogWebService from RotatorModule using a Ktor HttpClient and an
 * SdkConfigProvider, the same two inputs the MediationWebService factory uses. get() resolves them
 * in argument order and calls providesSdkLogWebService, which rejects a null result from the
 * module.
 */
package com.solrivia.credentials.di;

import com.solrivia.credentials.SdkConfigProvider;
import com.solrivia.credentials.SdkLogWebService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

public final class RotatorModule_ProvidesSdkLogWebServiceFactory implements Factory<SdkLogWebService> {
  private final RotatorModule module;

  private final Provider<HttpClient> httpClientProvider;

  /**
   * Provider of SdkConfigProvider; its get() returns the configuration provider object itself.
   */
  private final Provider<SdkConfigProvider> sdkConfigProvider;

  public RotatorModule_ProvidesSdkLogWebServiceFactory(RotatorModule module,
      Provider<HttpClient> httpClientProvider, Provider<SdkConfigProvider> sdkConfigProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.sdkConfigProvider = sdkConfigProvider;
  }

  @Override
  public SdkLogWebService get() {
    return providesSdkLogWebService(module, httpClientProvider.get(), sdkConfigProvider.get());
  }

  public static RotatorModule_ProvidesSdkLogWebServiceFactory create(RotatorModule module,
      Provider<HttpClient> httpClientProvider, Provider<SdkConfigProvider> sdkConfigProvider) {
    return new RotatorModule_ProvidesSdkLogWebServiceFactory(module, httpClientProvider, sdkConfigProvider);
  }

  /**
   * A null from the module method throws a NullPointerException through checkNotNullFromProvides,
   * so callers never receive a null SdkLogWebService.
   */
  public static SdkLogWebService providesSdkLogWebService(RotatorModule instance,
      HttpClient httpClient, SdkConfigProvider sdkConfigProvider) {
    return Preconditions.checkNotNullFromProvides(instance.providesSdkLogWebService(httpClient, sdkConfigProvider));
  }
}
