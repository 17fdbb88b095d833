/*
 * Supplies BidService by gathering five dependencies from providers and handing them to the
 * module's providesBidService: the bid web service, app data, device data, response cache and bid
 * success log holder. The providers are only stored when the factory is built, and nothing is
 * resolved until get() runs, so each lookup pulls the current instance from every provider. The
 * static providesBidService also lets callers pass already resolved objects directly and skip the
 * providers.
 */
package com.solrivia.bidservice.di;

import com.solrivia.bidservice.AppDataService;
import com.solrivia.bidservice.BidService;
import com.solrivia.bidservice.DeviceDataService;
import com.solrivia.bidservice.ResponseCache;
import com.solrivia.bidservice.openrtb.BidWebService;
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BidServiceModule_ProvidesBidServiceFactory implements Factory<BidService> {
  private final BidServiceModule module;

  private final Provider<BidWebService> bidWebServiceProvider;

  private final Provider<AppDataService> appDataServiceProvider;

  private final Provider<DeviceDataService> deviceDataServiceProvider;

  private final Provider<ResponseCache> responseCacheProvider;

  private final Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider;

  public BidServiceModule_ProvidesBidServiceFactory(BidServiceModule module,
      Provider<BidWebService> bidWebServiceProvider,
      Provider<AppDataService> appDataServiceProvider,
      Provider<DeviceDataService> deviceDataServiceProvider,
      Provider<ResponseCache> responseCacheProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider) {
    this.module = module;
    this.bidWebServiceProvider = bidWebServiceProvider;
    this.appDataServiceProvider = appDataServiceProvider;
    this.deviceDataServiceProvider = deviceDataServiceProvider;
    this.responseCacheProvider = responseCacheProvider;
    this.bidSuccessLogHolderProvider = bidSuccessLogHolderProvider;
  }

  @Override
  public BidService get() {
    // Dependencies are fetched left to right in argument order, so a failure in an earlier
    // provider stops the later ones from being queried.
    return providesBidService(module, bidWebServiceProvider.get(), appDataServiceProvider.get(), deviceDataServiceProvider.get(), responseCacheProvider.get(), bidSuccessLogHolderProvider.get());
  }

  /**
   * Equivalent to calling the constructor, offered as a static entry point so callers need not use
   * new.
   */
  public static BidServiceModule_ProvidesBidServiceFactory create(BidServiceModule module,
      Provider<BidWebService> bidWebServiceProvider,
      Provider<AppDataService> appDataServiceProvider,
      Provider<DeviceDataService> deviceDataServiceProvider,
      Provider<ResponseCache> responseCacheProvider,
      Provider<BidSuccessLogHolder> bidSuccessLogHolderProvider) {
    return new BidServiceModule_ProvidesBidServiceFactory(module, bidWebServiceProvider, appDataServiceProvider, deviceDataServiceProvider, responseCacheProvider, bidSuccessLogHolderProvider);
  }

  public static BidService providesBidService(BidServiceModule module, BidWebService bidWebService,
      AppDataService appDataService, DeviceDataService deviceDataService,
      ResponseCache responseCache, BidSuccessLogHolder bidSuccessLogHolder) {
    // The module result is null-checked. A null BidService makes checkNotNullFromProvides throw a
    // NullPointerException instead of letting null into the object graph.
    return Preconditions.checkNotNullFromProvides(module.providesBidService(bidWebService, appDataService, deviceDataService, responseCache, bidSuccessLogHolder));
  }
}
