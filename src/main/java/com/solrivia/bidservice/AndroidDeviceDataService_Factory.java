/*
 * Builds AndroidDeviceDataService objects for dependency injection by taking a Context and a
 * LastRefreshIpTimestampHolder from two providers and passing them to its constructor. The
 * constructor only stores the providers; they are queried inside get(), so each lookup resolves
 * its dependencies when it runs rather than when the factory is built.
 */
package com.solrivia.bidservice;

import android.content.Context;

import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidDeviceDataService_Factory implements Factory<AndroidDeviceDataService> {
  private final Provider<Context> contextProvider;

  private final Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider;

  public AndroidDeviceDataService_Factory(Provider<Context> contextProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    this.contextProvider = contextProvider;
    this.lastRefreshIpTimestampHolderProvider = lastRefreshIpTimestampHolderProvider;
  }

  /**
   * Each call constructs a new service. Java evaluates arguments left to right, so the Context
   * provider is queried before the holder provider.
   */
  @Override
  public AndroidDeviceDataService get() {
    return newInstance(contextProvider.get(), lastRefreshIpTimestampHolderProvider.get());
  }

  public static AndroidDeviceDataService_Factory create(Provider<Context> contextProvider,
      Provider<LastRefreshIpTimestampHolder> lastRefreshIpTimestampHolderProvider) {
    return new AndroidDeviceDataService_Factory(contextProvider, lastRefreshIpTimestampHolderProvider);
  }

  public static AndroidDeviceDataService newInstance(Context context,
      LastRefreshIpTimestampHolder lastRefreshIpTimestampHolder) {
    return new AndroidDeviceDataService(context, lastRefreshIpTimestampHolder);
  }
}
