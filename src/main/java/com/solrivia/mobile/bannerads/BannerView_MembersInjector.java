/*
 * Dagger members injector for BannerView. The constructor stores four providers, and create only
 * wraps that constructor. injectMembers pulls one value from each provider and assigns it to the
 * matching field through the static setters. No state is kept beyond the providers, so one
 * injector can serve many views.
 */
package com.solrivia.mobile.bannerads;

import com.solrivia.bidservice.BidService;
import com.solrivia.bidservice.ResponseCache;
import com.solrivia.credentials.LogService;
import com.solrivia.credentials.SessionLoggerService;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills BannerView's responseCache, bidService, logService and sessionLoggerService fields.
 * LogService here is the com.solrivia.credentials type.
 */
public final class BannerView_MembersInjector implements MembersInjector<BannerView> {
  private final Provider<ResponseCache> responseCacheProvider;

  private final Provider<BidService> bidServiceProvider;

  private final Provider<LogService> logServiceProvider;

  private final Provider<SessionLoggerService> sessionLoggerServiceProvider;

  public BannerView_MembersInjector(Provider<ResponseCache> responseCacheProvider,
      Provider<BidService> bidServiceProvider, Provider<LogService> logServiceProvider,
      Provider<SessionLoggerService> sessionLoggerServiceProvider) {
    this.responseCacheProvider = responseCacheProvider;
    this.bidServiceProvider = bidServiceProvider;
    this.logServiceProvider = logServiceProvider;
    this.sessionLoggerServiceProvider = sessionLoggerServiceProvider;
  }

  public static MembersInjector<BannerView> create(Provider<ResponseCache> responseCacheProvider,
      Provider<BidService> bidServiceProvider, Provider<LogService> logServiceProvider,
      Provider<SessionLoggerService> sessionLoggerServiceProvider) {
    return new BannerView_MembersInjector(responseCacheProvider, bidServiceProvider, logServiceProvider, sessionLoggerServiceProvider);
  }

  /**
   * Fields are filled in a fixed order: responseCache, bidService, logService,
   * sessionLoggerService. If a provider throws, the fields before it are already assigned and the
   * ones after it stay unset.
   */
  @Override
  public void injectMembers(BannerView instance) {
    injectResponseCache(instance, responseCacheProvider.get());
    injectBidService(instance, bidServiceProvider.get());
    injectLogService(instance, logServiceProvider.get());
    injectSessionLoggerService(instance, sessionLoggerServiceProvider.get());
  }

  /**
   * This is a direct field write, so BannerView's field must be reachable from this package.
   * Nothing checks for a null value.
   */
  public static void injectResponseCache(BannerView instance, ResponseCache responseCache) {
    instance.responseCache = responseCache;
  }

  public static void injectBidService(BannerView instance, BidService bidService) {
    instance.bidService = bidService;
  }

  public static void injectLogService(BannerView instance, LogService logService) {
    instance.logService = logService;
  }

  /**
   * Can be called on its own to replace a single dependency without touching the other three
   * fields.
   */
  public static void injectSessionLoggerService(BannerView instance,
      SessionLoggerService sessionLoggerService) {
    instance.sessionLoggerService = sessionLoggerService;
  }
}
