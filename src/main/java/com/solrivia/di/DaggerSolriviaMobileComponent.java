/*
 * Builds the SDK's object graph for one Android Context and SdkPlugin. factory().create checks
 * both arguments, makes fresh module instances and hands them to SolriviaMobileComponentImpl,
 * whose constructor assigns one Provider field per binding. Most providers are wrapped in
 * DoubleCheck, so each binding holds one cached instance per component. One HttpClient, Json,
 * LastRefreshIpTimestampHolder and BidSuccessLogHolder are therefore shared by every service that
 * takes them. Callers either pull services through the accessor methods or pass ads and
 * Initialization to inject, which fills their fields from the same cached providers.
 */
package com.solrivia.di;

import android.content.Context;

import com.solrivia.bidservice.AppDataService;
import com.solrivia.bidservice.BidService;
import com.solrivia.bidservice.DeviceDataService;
import com.solrivia.bidservice.ResponseCache;
import com.solrivia.bidservice.di.BidServiceModule;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesAppDataServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesBidServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesBidWebServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesDeviceDataServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesEventServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesLastRefreshIpTimestampHolderFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesPingEventWebServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesPingSchedulerFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesPingServiceFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesResponseCacheFactory;
import com.solrivia.bidservice.di.BidServiceModule_ProvidesSendEventServiceFactory;
import com.solrivia.bidservice.openrtb.BidWebService;
import com.solrivia.credentials.CredentialsService;
import com.solrivia.credentials.LogService;
import com.solrivia.credentials.LogService_Factory;
import com.solrivia.credentials.MediationWebService;
import com.solrivia.credentials.SdkConfigProvider;
import com.solrivia.credentials.SdkLogDatabaseService;
import com.solrivia.credentials.SdkLogWebService;
import com.solrivia.credentials.SdkPlugin;
import com.solrivia.credentials.SessionLoggerService;
import com.solrivia.credentials.SessionLoggerService_Factory;
import com.solrivia.credentials.di.RotatorModule;
import com.solrivia.credentials.di.RotatorModule_ProvidesCredentialsServiceFactory;
import com.solrivia.credentials.di.RotatorModule_ProvidesMediationWebServiceFactory;
import com.solrivia.credentials.di.RotatorModule_ProvidesSdkConfigProviderFactory;
import com.solrivia.credentials.di.RotatorModule_ProvidesSdkLogDatabaseServiceFactory;
import com.solrivia.credentials.di.RotatorModule_ProvidesSdkLogWebServiceFactory;
import com.solrivia.mobile.Initialization;
import com.solrivia.mobile.Initialization_MembersInjector;
import com.solrivia.mobile.bannerads.BannerView;
import com.solrivia.mobile.bannerads.BannerView_MembersInjector;
import com.solrivia.mobile.eventService.EventServiceParamsProvider;
import com.solrivia.mobile.eventService.EventServiceParamsProvider_Factory;
import com.solrivia.mobile.eventService.eventService.EventService;
import com.solrivia.mobile.eventService.sendEventService.SendEventService;
import com.solrivia.mobile.interstitialads.BaseInterstitialAd;
import com.solrivia.mobile.interstitialads.BaseInterstitialAd_MembersInjector;
import com.solrivia.mobile.lastRefreshIpTimestampHolder.LastRefreshIpTimestampHolder;
import com.solrivia.mobile.logservice.DefaultLogService;
import com.solrivia.mobile.logservice.DefaultLogService_Factory;
import com.solrivia.mobile.logservice.LoggingUtils;
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder;
import com.solrivia.mobile.nativeads.NativeAd;
import com.solrivia.mobile.nativeads.NativeAd_MembersInjector;
import com.solrivia.mobile.pingScheduler.PingScheduler;
import com.solrivia.mobile.pingWebService.PingEventWebService;
import com.solrivia.mobile.pingWebService.pingService.PingService;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

import kotlinx.serialization.json.Json;

/**
 * Holds the object graph behind SolriviaMobileComponent. Every binding is built lazily on its first
 * get(), not when the component is created.
 */
public final class DaggerSolriviaMobileComponent {
  /**
   * Private so that components are only made through factory().
   */
  private DaggerSolriviaMobileComponent() {
  }

  /**
   * Factory holds no state, so a new one per call behaves the same as a shared one.
   */
  public static SolriviaMobileComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements SolriviaMobileComponent.Factory {
    @Override
    public SolriviaMobileComponent create(Context context, SdkPlugin plugin) {
      // A null Context or plugin fails here with a NullPointerException, before any provider is
      // wired.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(plugin);
      // Each component gets its own new module instances and its own DoubleCheck caches, so two
      // components built here share no objects.
      return new SolriviaMobileComponentImpl(new BidServiceModule(), new NetworkModule(), new RotatorModule(), new LoggingModule(), context, plugin);
    }
  }

  /**
   * Provider fields are assigned only by initialize and initialize2 during construction and are
   * read by the accessors and inject methods afterwards.
   */
  private static final class SolriviaMobileComponentImpl implements SolriviaMobileComponent {
    private final SolriviaMobileComponentImpl solriviaMobileComponentImpl = this;

    /**
     * InstanceFactory hands back the same Context object passed to create on every get().
     */
    Provider<Context> contextProvider;

    /**
     * Read by both the HttpClient factory and DefaultLogService_Factory, so both get the same
     * cached Json.
     */
    Provider<Json> providesJsonProvider;

    /**
     * One cached client serves MediationWebService, SdkLogWebService, BidWebService,
     * PingEventWebService and SendEventService.
     */
    Provider<HttpClient> providesHttpClientProvider;

    Provider<SdkPlugin> pluginProvider;

    Provider<SdkConfigProvider> providesSdkConfigProvider;

    Provider<MediationWebService> providesMediationWebServiceProvider;

    Provider<CredentialsService> providesCredentialsServiceProvider;

    Provider<SdkLogWebService> providesSdkLogWebServiceProvider;

    Provider<SdkLogDatabaseService> providesSdkLogDatabaseServiceProvider;

    /**
     * The credentials LogService, built from the SDK log web and database services; this is the
     * one set on Initialization and the ads.
     */
    Provider<LogService> logServiceProvider;

    Provider<ResponseCache> providesResponseCacheProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() builds a new DefaultLogService; its only reader is
     * the cached providesLogServiceProvider, so one is built per component.
     */
    Provider<DefaultLogService> defaultLogServiceProvider;

    /**
     * The mobile logservice LogService, fed to BidWebService, LoggingUtils, logService() and
     * CleanupManager.
     */
    Provider<com.solrivia.mobile.logservice.LogService> providesLogServiceProvider;

    Provider<BidWebService> providesBidWebServiceProvider;

    Provider<AppDataService> providesAppDataServiceProvider;

    /**
     * The same holder instance goes to DeviceDataService and PingScheduler.
     */
    Provider<LastRefreshIpTimestampHolder> providesLastRefreshIpTimestampHolderProvider;

    Provider<DeviceDataService> providesDeviceDataServiceProvider;

    /**
     * Shared by BidService, LoggingUtils, CleanupManager and bidSuccessLogHolder().
     */
    Provider<BidSuccessLogHolder> providesBidSuccessLogHolderProvider;

    Provider<BidService> providesBidServiceProvider;

    Provider<SessionLoggerService> sessionLoggerServiceProvider;

    Provider<PingEventWebService> providesPingEventWebServiceProvider;

    Provider<PingService> providesPingServiceProvider;

    Provider<PingScheduler> providesPingSchedulerProvider;

    Provider<LoggingUtils> provideLoggingUtilsProvider;

    Provider<SendEventService> providesSendEventServiceProvider;

    /**
     * Unscoped like defaultLogServiceProvider; only EventService's cached factory reads it.
     */
    Provider<EventServiceParamsProvider> eventServiceParamsProvider;

    Provider<EventService> providesEventServiceProvider;

    SolriviaMobileComponentImpl(BidServiceModule bidServiceModuleParam,
        NetworkModule networkModuleParam, RotatorModule rotatorModuleParam,
        LoggingModule loggingModuleParam, Context contextParam, SdkPlugin pluginParam) {

      // initialize must run first: initialize2 reads contextProvider,
      // providesDeviceDataServiceProvider, providesAppDataServiceProvider and
      // providesSendEventServiceProvider, which are still null until initialize assigns them.
      initialize(bidServiceModuleParam, networkModuleParam, rotatorModuleParam, loggingModuleParam, contextParam, pluginParam);
      initialize2(bidServiceModuleParam, networkModuleParam, rotatorModuleParam, loggingModuleParam, contextParam, pluginParam);


    }

    /**
     * Each create call captures the current value of the fields it is passed, so every provider
     * must be assigned before any line that uses it; moving a line above its dependencies would
     * store a null provider that fails on first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final BidServiceModule bidServiceModuleParam,
        final NetworkModule networkModuleParam, final RotatorModule rotatorModuleParam,
        final LoggingModule loggingModuleParam, final Context contextParam,
        final SdkPlugin pluginParam) {


      this.contextProvider = InstanceFactory.create(contextParam);
      // DoubleCheck memoizes with locking: the first get() runs the factory and later calls return
      // that stored Json, so three calls yield one instance.
      this.providesJsonProvider = DoubleCheck.provider((Provider) NetworkModule_ProvidesJsonFactory.create(networkModuleParam));
      // Needs providesJsonProvider already assigned on the line above.
      this.providesHttpClientProvider = DoubleCheck.provider((Provider) NetworkModule_ProvidesHttpClientFactory.create(networkModuleParam, providesJsonProvider));
      this.pluginProvider = InstanceFactory.create(pluginParam);
      // Built from the Context and plugin, then shared by MediationWebService and SdkLogWebService
      // below.
      this.providesSdkConfigProvider = DoubleCheck.provider((Provider) RotatorModule_ProvidesSdkConfigProviderFactory.create(rotatorModuleParam, contextProvider, pluginProvider));
      this.providesMediationWebServiceProvider = DoubleCheck.provider((Provider) RotatorModule_ProvidesMediationWebServiceFactory.create(rotatorModuleParam, providesHttpClientProvider, providesSdkConfigProvider));
      this.providesCredentialsServiceProvider = DoubleCheck.provider((Provider) RotatorModule_ProvidesCredentialsServiceFactory.create(rotatorModuleParam, contextProvider, providesMediationWebServiceProvider));
      this.providesSdkLogWebServiceProvider = DoubleCheck.provider((Provider) RotatorModule_ProvidesSdkLogWebServiceFactory.create(rotatorModuleParam, providesHttpClientProvider, providesSdkConfigProvider));
      this.providesSdkLogDatabaseServiceProvider = DoubleCheck.provider((Provider) RotatorModule_ProvidesSdkLogDatabaseServiceFactory.create(rotatorModuleParam, contextProvider));
      this.logServiceProvider = DoubleCheck.provider((Provider) LogService_Factory.create(providesSdkLogWebServiceProvider, providesSdkLogDatabaseServiceProvider));
      this.providesResponseCacheProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesResponseCacheFactory.create(bidServiceModuleParam));
      this.defaultLogServiceProvider = DefaultLogService_Factory.create(providesJsonProvider);
      this.providesLogServiceProvider = DoubleCheck.provider((Provider) LoggingModule_ProvidesLogServiceFactory.create(loggingModuleParam, defaultLogServiceProvider));
      this.providesBidWebServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesBidWebServiceFactory.create(bidServiceModuleParam, providesHttpClientProvider, providesLogServiceProvider));
      this.providesAppDataServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesAppDataServiceFactory.create(bidServiceModuleParam, contextProvider));
      this.providesLastRefreshIpTimestampHolderProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesLastRefreshIpTimestampHolderFactory.create(bidServiceModuleParam));
      this.providesDeviceDataServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesDeviceDataServiceFactory.create(bidServiceModuleParam, contextProvider, providesLastRefreshIpTimestampHolderProvider));
      this.providesBidSuccessLogHolderProvider = DoubleCheck.provider((Provider) LoggingModule_ProvidesBidSuccessLogHolderFactory.create(loggingModuleParam));
      // The first get() builds whatever its five inputs have not yet cached; for example,
      // injecting a BannerView first builds ResponseCache, then Json, HttpClient,
      // DefaultLogService, the mobile LogService, BidWebService, AppDataService, the timestamp
      // holder, DeviceDataService and BidSuccessLogHolder before BidService itself.
      this.providesBidServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesBidServiceFactory.create(bidServiceModuleParam, providesBidWebServiceProvider, providesAppDataServiceProvider, providesDeviceDataServiceProvider, providesResponseCacheProvider, providesBidSuccessLogHolderProvider));
      // Takes the com.solrivia.credentials LogService, not the com.solrivia.mobile.logservice one.
      this.sessionLoggerServiceProvider = DoubleCheck.provider((Provider) SessionLoggerService_Factory.create(logServiceProvider));
      this.providesPingEventWebServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesPingEventWebServiceFactory.create(bidServiceModuleParam, providesHttpClientProvider));
      this.providesPingServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesPingServiceFactory.create(bidServiceModuleParam, providesPingEventWebServiceProvider));
      this.providesPingSchedulerProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesPingSchedulerFactory.create(bidServiceModuleParam, providesPingServiceProvider, providesLastRefreshIpTimestampHolderProvider));
      // Shares the cached mobile LogService and BidSuccessLogHolder with the accessors and
      // CleanupManager.
      this.provideLoggingUtilsProvider = DoubleCheck.provider((Provider) LoggingModule_ProvideLoggingUtilsFactory.create(loggingModuleParam, providesLogServiceProvider, providesBidSuccessLogHolderProvider));
      this.providesSendEventServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesSendEventServiceFactory.create(bidServiceModuleParam, providesHttpClientProvider));
    }

    /**
     * Depends on fields set by initialize, so it runs second.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final BidServiceModule bidServiceModuleParam,
        final NetworkModule networkModuleParam, final RotatorModule rotatorModuleParam,
        final LoggingModule loggingModuleParam, final Context contextParam,
        final SdkPlugin pluginParam) {

      // Unscoped; reads the cached Context, DeviceDataService and AppDataService providers.
      this.eventServiceParamsProvider = EventServiceParamsProvider_Factory.create(contextProvider, providesDeviceDataServiceProvider, providesAppDataServiceProvider);
      // Cached, so the EventServiceParamsProvider is built once, on EventService's first get().
      this.providesEventServiceProvider = DoubleCheck.provider((Provider) BidServiceModule_ProvidesEventServiceFactory.create(bidServiceModuleParam, contextProvider, providesSendEventServiceProvider, eventServiceParamsProvider));
    }

    @Override
    public void inject(Initialization initialization) {
      injectInitialization(initialization);
    }

    @Override
    public void inject(BannerView view) {
      injectBannerView(view);
    }

    @Override
    public void inject(BaseInterstitialAd ad) {
      injectBaseInterstitialAd(ad);
    }

    @Override
    public void inject(NativeAd ad) {
      injectNativeAd(ad);
    }

    /**
     * Sets nothing on the given LoggingUtils; the shared instance comes from loggingUtils()
     * instead.
     */
    @Override
    public void inject(LoggingUtils utils) {
    }

    /**
     * Returns com.solrivia.mobile.logservice.LogService. This is a different type and instance from
     * the credentials LogService injected into Initialization and the ads.
     */
    @Override
    public com.solrivia.mobile.logservice.LogService logService() {
      return providesLogServiceProvider.get();
    }

    @Override
    public BidSuccessLogHolder bidSuccessLogHolder() {
      // The same instance that BidService and LoggingUtils hold.
      return providesBidSuccessLogHolderProvider.get();
    }

    @Override
    public CleanupManager cleanupManager() {
      // Each call makes a new CleanupManager, but its three inputs are the cached instances, so
      // all managers share them; the first call also builds PingScheduler, PingService and
      // PingEventWebService.
      return new CleanupManager(providesLogServiceProvider.get(), providesBidSuccessLogHolderProvider.get(), providesPingSchedulerProvider.get());
    }

    @Override
    public LoggingUtils loggingUtils() {
      return provideLoggingUtilsProvider.get();
    }

    @Override
    public EventService eventService() {
      // The first call builds SendEventService and the HttpClient if they are not yet cached.
      return providesEventServiceProvider.get();
    }

    @Override
    public PingScheduler pingScheduler() {
      return providesPingSchedulerProvider.get();
    }

    /**
     * Fills the credentials service and the credentials LogService; the first call builds
     * SdkConfigProvider, HttpClient and MediationWebService as needed, and the same instance is
     * returned.
     */
    private Initialization injectInitialization(Initialization instance) {
      Initialization_MembersInjector.injectCredentialsService(instance, providesCredentialsServiceProvider.get());
      Initialization_MembersInjector.injectLogService(instance, logServiceProvider.get());
      return instance;
    }

    /**
     * BannerView is the only target that also receives the SessionLoggerService.
     */
    private BannerView injectBannerView(BannerView instance) {
      BannerView_MembersInjector.injectResponseCache(instance, providesResponseCacheProvider.get());
      BannerView_MembersInjector.injectBidService(instance, providesBidServiceProvider.get());
      BannerView_MembersInjector.injectLogService(instance, logServiceProvider.get());
      BannerView_MembersInjector.injectSessionLoggerService(instance, sessionLoggerServiceProvider.get());
      return instance;
    }

    /**
     * Unlike the banner and native ads, the interstitial ad also receives the DeviceDataService.
     */
    private BaseInterstitialAd injectBaseInterstitialAd(BaseInterstitialAd instance) {
      BaseInterstitialAd_MembersInjector.injectDeviceDataService(instance, providesDeviceDataServiceProvider.get());
      BaseInterstitialAd_MembersInjector.injectBidService(instance, providesBidServiceProvider.get());
      BaseInterstitialAd_MembersInjector.injectResponseCache(instance, providesResponseCacheProvider.get());
      BaseInterstitialAd_MembersInjector.injectLogService(instance, logServiceProvider.get());
      return instance;
    }

    /**
     * Gets the same BidService, ResponseCache and credentials LogService instances as the other
     * ads.
     */
    private NativeAd injectNativeAd(NativeAd instance) {
      NativeAd_MembersInjector.injectBidService(instance, providesBidServiceProvider.get());
      NativeAd_MembersInjector.injectResponseCache(instance, providesResponseCacheProvider.get());
      NativeAd_MembersInjector.injectLogService(instance, logServiceProvider.get());
      return instance;
    }
  }
}
