/*
 * Dagger factory for EventServiceParamsProvider. It holds three providers. On get it asks each
 * provider for a value and passes all three to the constructor through newInstance. create is a
 * plain wrapper around the constructor.
 */
package com.solrivia.mobile.eventService;

import android.content.Context;

import com.solrivia.bidservice.AppDataService;
import com.solrivia.bidservice.DeviceDataService;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds an EventServiceParamsProvider from a Context, a DeviceDataService and an AppDataService;
 * every get() constructs a new one.
 */
public final class EventServiceParamsProvider_Factory implements Factory<EventServiceParamsProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceDataService> deviceDataProvider;

  private final Provider<AppDataService> appDataProvider;

  public EventServiceParamsProvider_Factory(Provider<Context> contextProvider,
      Provider<DeviceDataService> deviceDataProvider, Provider<AppDataService> appDataProvider) {
    this.contextProvider = contextProvider;
    this.deviceDataProvider = deviceDataProvider;
    this.appDataProvider = appDataProvider;
  }

  /**
   * Dependencies are fetched again on every get, in argument order: context, device data, app
   * data. The scope of each provider decides whether they are shared.
   */
  @Override
  public EventServiceParamsProvider get() {
    return newInstance(contextProvider.get(), deviceDataProvider.get(), appDataProvider.get());
  }

  public static EventServiceParamsProvider_Factory create(Provider<Context> contextProvider,
      Provider<DeviceDataService> deviceDataProvider, Provider<AppDataService> appDataProvider) {
    return new EventServiceParamsProvider_Factory(contextProvider, deviceDataProvider, appDataProvider);
  }

  /**
   * Static path that needs no providers. It forwards its arguments unchanged to the constructor,
   * so code that already holds the dependencies can build an instance directly.
   */
  public static EventServiceParamsProvider newInstance(Context context,
      DeviceDataService deviceData, AppDataService appData) {
    return new EventServiceParamsProvider(context, deviceData, appData);
  }
}
