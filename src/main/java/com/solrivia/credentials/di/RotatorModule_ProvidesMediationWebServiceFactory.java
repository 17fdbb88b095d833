/*
 * Dagger factory that gets MediationWebService from RotatorModule and passes it a Ktor HttpClient
 * and an SdkConfigProvider. get() resolves both providers in argument order, HttpClient first,
 * then calls providesMediationWebService. That method calls the module and rejects a null result.
 */
package com.solrivia.credentials.di;

import com.solrivia.credentials.MediationWebService;
import com.solrivia.credentials.SdkConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

public final class RotatorModule_ProvidesMediationWebServiceFactory implements Factory<MediationWebService> {
  private final RotatorModule module;

  private final Provider<HttpClient> httpClientProvider;

  /**
   * This field is a Provider of SdkConfigProvider, so sdkConfigProvider.get() returns the
   * SdkConfigProvider object and not another provider.
   */
  private final Provider<SdkConfigProvider> sdkConfigProvider;

  public RotatorModule_ProvidesMediationWebServiceFactory(RotatorModule module,
      Provider<HttpClient> httpClientProvider, Provider<SdkConfigProvider> sdkConfigProvider) {
    this.module = module;
    this.httpClientProvider = httpClientProvider;
    this.sdkConfigProvider = sdkConfigProvider;
  }

  @Override
  public MediationWebService get() {
    return providesMediationWebService(module, httpClientProvider.get(), sdkConfigProvider.get());
  }

  public static RotatorModule_ProvidesMediationWebServiceFactory create(RotatorModule module,
      Provider<HttpClient> httpClientProvider, Provider<SdkConfigProvider> sdkConfigProvider) {
    return new RotatorModule_ProvidesMediationWebServiceFactory(module, httpClientProvider, sdkConfigProvider);
  }

  /**
   * Static path usable without a factory instance. A null return from the module method throws a
   * NullPointerException through checkNotNullFromProvides.
   */
  public static MediationWebService providesMediationWebService(RotatorModule instance,
      HttpClient httpClient, SdkConfigProvider sdkConfigProvider) {
    return Preconditions.checkNotNullFromProvides(instance.providesMediationWebService(httpClient, sdkConfigProvider));
  }
}
