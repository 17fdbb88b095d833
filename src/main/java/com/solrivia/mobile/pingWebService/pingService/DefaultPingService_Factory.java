/*
 * Builds a DefaultPingService from a PingEventWebService. get() fetches the web service from the
 * stored provider each time and passes it to newInstance, so the provider decides whether
 * instances share one web service.
 */
package com.solrivia.mobile.pingWebService.pingService;

import com.solrivia.mobile.pingWebService.PingEventWebService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DefaultPingService_Factory implements Factory<DefaultPingService> {
  private final Provider<PingEventWebService> pingEventWebServiceProvider;

  public DefaultPingService_Factory(Provider<PingEventWebService> pingEventWebServiceProvider) {
    this.pingEventWebServiceProvider = pingEventWebServiceProvider;
  }

  @Override
  public DefaultPingService get() {
    return newInstance(pingEventWebServiceProvider.get());
  }

  public static DefaultPingService_Factory create(
      Provider<PingEventWebService> pingEventWebServiceProvider) {
    return new DefaultPingService_Factory(pingEventWebServiceProvider);
  }

  /**
   * Takes the interface type, so any PingEventWebService implementation can be passed when this is
   * called directly.
   */
  public static DefaultPingService newInstance(PingEventWebService pingEventWebService) {
    return new DefaultPingService(pingEventWebService);
  }
}
