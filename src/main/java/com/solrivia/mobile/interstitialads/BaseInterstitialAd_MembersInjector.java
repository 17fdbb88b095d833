/*
 * Dagger members injector for BaseInterstitialAd. The constructor stores four providers, and
 * create only wraps that constructor. injectMembers pulls one value from each provider and writes
 * it into the matching lateinit field through the static setters. BaseInterstitialAd's load relies
 * on these fields being set before it first uses them.
 */
package com.solrivia.mobile.interstitialads;

import com.solrivia.bidservice.BidService;
import com.solrivia.bidservice.DeviceDataService;
import com.solrivia.bidservice.ResponseCache;
import com.solrivia.credentials.LogService;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills BaseInterstitialAd's deviceDataService, bidService, responseCache and logService fields.
 * LogService here is the com.solrivia.credentials type.
 */
public final class BaseInterstitialAd_MembersInjector implements MembersInjector<BaseInterstitialAd> {
  private final Provider<DeviceDataService> deviceDataServiceProvider;

  private final Provider<BidService> bidServiceProvider;

  private final Provider<ResponseCache> responseCacheProvider;

  private final Provider<LogService> logServiceProvider;

  public BaseInterstitialAd_MembersInjector(Provider<DeviceDataService> deviceDataServiceProvider,
      Provider<BidService> bidServiceProvider, Provider<ResponseCache> responseCacheProvider,
      Provider<LogService> logServiceProvider) {
    this.deviceDataServiceProvider = deviceDataServiceProvider;
    this.bidServiceProvider = bidServiceProvider;
    this.responseCacheProvider = responseCacheProvider;
    this.logServiceProvider = logServiceProvider;
  }

  public static MembersInjector<BaseInterstitialAd> create(
      Provider<DeviceDataService> deviceDataServiceProvider, Provider<BidService> bidServiceProvider,
      Provider<ResponseCache> responseCacheProvider, Provider<LogService> logServiceProvider) {
    return new BaseInterstitialAd_MembersInjector(deviceDataServiceProvider, bidServiceProvider, responseCacheProvider, logServiceProvider);
  }

  /**
   * Fields are filled in a fixed order: deviceDataService, bidService, responseCache, logService.
   * If a provider throws, the later fields stay unset, and reading them throws
   * UninitializedPropertyAccessException.
   */
  @Override
  public void injectMembers(BaseInterstitialAd instance) {
    injectDeviceDataService(instance, deviceDataServiceProvider.get());
    injectBidService(instance, bidServiceProvider.get());
    injectResponseCache(instance, responseCacheProvider.get());
    injectLogService(instance, logServiceProvider.get());
  }

  /**
   * This is a direct write to the Kotlin lateinit field, so the field must be reachable from this
   * package. Nothing checks for a null value.
   */
  public static void injectDeviceDataService(BaseInterstitialAd instance,
      DeviceDataService deviceDataService) {
    instance.deviceDataService = deviceDataService;
  }

  public static void injectBidService(BaseInterstitialAd instance, BidService bidService) {
    instance.bidService = bidService;
  }

  public static void injectResponseCache(BaseInterstitialAd instance, ResponseCache responseCache) {
    instance.responseCache = responseCache;
  }

  /**
   * Can be called alone to swap the log service without touching the other injected fields.
   */
  public static void injectLogService(BaseInterstitialAd instance, LogService logService) {
    instance.logService = logService;
  }
}
