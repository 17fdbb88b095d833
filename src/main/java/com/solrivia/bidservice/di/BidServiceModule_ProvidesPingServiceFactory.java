/*
 * Supplies PingService by resolving a PingEventWebService from its provider and passing it to the
 * module's providesPingService. The returned service is null-checked.
 */
package com.solrivia.bidservice.di;

import com.solrivia.mobile.pingWebService.PingEventWebService;
import com.solrivia.mobile.pingWebService.pingService.PingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BidServiceModule_ProvidesPingServiceFactory implements Factory<PingService> {
  private final BidServiceModule module;

  private final Provider<PingEventWebService> pingEventWebServiceProvider;

  public BidServiceModule_ProvidesPingServiceFactory(BidServiceModule module,
      Provider<PingEventWebService> pingEventWebServiceProvider) {
    this.module = module;
    this.pingEventWebServiceProvider = pingEventWebServiceProvider;
  }

  /**
   * The web service is fetched at call time, not when the factory is constructed, so building the
   * factory does not require the web service binding to produce anything yet.
   */
  @Override
  public PingService get() {
    return providesPingService(module, pingEventWebServiceProvider.get());
  }

  public static BidServiceModule_ProvidesPingServiceFactory create(BidServiceModule module,
      Provider<PingEventWebService> pingEventWebServiceProvider) {
    return new BidServiceModule_ProvidesPingServiceFactory(module, pingEventWebServiceProvider);
  }

  /**
   * Throws NullPointerException through checkNotNullFromProvides if the module yields null.
   */
  public static PingService providesPingService(BidServiceModule module,
      PingEventWebService pingEventWebService) {
    return Preconditions.checkNotNullFromProvides(module.providesPingService(pingEventWebService));
  }
}
