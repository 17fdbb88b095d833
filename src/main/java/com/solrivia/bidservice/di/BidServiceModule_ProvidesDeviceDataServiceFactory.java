/*
 * Supplies the DeviceDataService type through the module's providesDeviceDataService, feeding it a
 * Context and a LastRefreshIpTimestampHolder resolved from providers.
 * AndroidDeviceDataService_Factory calls a constructor directly, but this factory leaves the
 * module to decide which implementation to return, and it rejects a null result.
 */
package com.solrivia.bidservice.di;

import android.content.Context;

import com.solrivia.bidservice.DeviceDataService;
import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BidServiceModule_ProvidesDeviceDataServiceFactory implements Factory<DeviceDataService> {
  private final BidServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider;

  public BidServiceModule_ProvidesDeviceDataServiceFactory(BidServiceModule module,
      Provider<Context> contextProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.lastRefreshIpTimestampHolderProvider = lastRefreshIpTimestampHolderProvider;
  }

  /**
   * Both providers are queried on every call in argument order, Context first.
   */
  @Override
  public DeviceDataService get() {
    return providesDeviceDataService(module, contextProvider.get(), lastRefreshIpTimestampHolderProvider.get());
  }

  public static BidServiceModule_ProvidesDeviceDataServiceFactory create(BidServiceModule module,
      Provider<Context> contextProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    return new BidServiceModule_ProvidesDeviceDataServiceFactory(module, contextProvider, lastRefreshIpTimestampHolderProvider);
  }

  /**
   * Null from the module becomes a NullPointerException via checkNotNullFromProvides, so a
   * DeviceDataService injected through this path is never null.
   */
  public static DeviceDataService providesDeviceDataService(BidServiceModule module,
      Context context, LastRefreshIpTimestampHolder lastRefreshIpTimestampHolder) {
    return Preconditions.checkNotNullFromProvides(module.providesDeviceDataService(context, lastRefreshIpTimestampHolder));
  }
}
