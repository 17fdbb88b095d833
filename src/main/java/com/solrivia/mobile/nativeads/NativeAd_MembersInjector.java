/*
 * Sets three fields on a NativeAd that has already been built. injectMembers pulls one value from
 * each provider and hands it to the matching static inject method. Those methods can also be
 * called on their own with a ready value, which skips the providers.
 */
package com.solrivia.mobile.nativeads;

import com.solrivia.bidservice.BidService;
import com.solrivia.bidservice.ResponseCache;
import com.solrivia.credentials.LogService;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills NativeAd's bidService, responseCache and logService fields after the object already
 * exists. LogService here is the com.solrivia.credentials type.
 */
public final class NativeAd_MembersInjector implements MembersInjector<NativeAd> {
  private final Provider<BidService> bidServiceProvider;

  private final Provider<ResponseCache> responseCacheProvider;

  private final Provider<LogService> logServiceProvider;

  public NativeAd_MembersInjector(Provider<BidService> bidServiceProvider,
      Provider<ResponseCache> responseCacheProvider, Provider<LogService> logServiceProvider) {
    this.bidServiceProvider = bidServiceProvider;
    this.responseCacheProvider = responseCacheProvider;
    this.logServiceProvider = logServiceProvider;
  }

  public static MembersInjector<NativeAd> create(Provider<BidService> bidServiceProvider,
      Provider<ResponseCache> responseCacheProvider, Provider<LogService> logServiceProvider) {
    return new NativeAd_MembersInjector(bidServiceProvider, responseCacheProvider, logServiceProvider);
  }

  @Override
  public void injectMembers(NativeAd instance) {
    // Fields are set in a fixed order: bid service, then response cache, then log service. If a
    // provider throws, the fields after it stay unset.
    injectBidService(instance, bidServiceProvider.get());
    injectResponseCache(instance, responseCacheProvider.get());
    injectLogService(instance, logServiceProvider.get());
  }

  public static void injectBidService(NativeAd instance, BidService bidService) {
    // Writes straight to the field, so NativeAd must keep bidService, responseCache and logService
    // visible within this package; making any of them private would break these assignments.
    instance.bidService = bidService;
  }

  public static void injectResponseCache(NativeAd instance, ResponseCache responseCache) {
    instance.responseCache = responseCache;
  }

  public static void injectLogService(NativeAd instance, LogService logService) {
    instance.logService = logService;
  }
}
