/*
 * Supplies EventService by asking the module's providesEventService for an instance built from a
 * Context, a SendEventService and an EventServiceParamsProvider. Each of these is resolved from
 * its provider only when get() runs. The module instance is held directly, while the three
 * dependencies stay behind providers and are fetched afresh on each lookup.
 */
package com.solrivia.bidservice.di;

import android.content.Context;

import com.solrivia.mobile.eventService.EventServiceParamsProvider;
import com.solrivia.mobile.eventService.eventService.EventService;
import com.solrivia.mobile.eventService.sendEventService.SendEventService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BidServiceModule_ProvidesEventServiceFactory implements Factory<EventService> {
  private final BidServiceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SendEventService> sendEventServiceProvider;

  /**
   * Despite its name, this field holds a provider of EventServiceParamsProvider. get() yields that
   * params object, which is passed to the module as the params argument.
   */
  private final Provider<EventServiceParamsProvider> paramsProvider;

  public BidServiceModule_ProvidesEventServiceFactory(BidServiceModule module,
      Provider<Context> contextProvider, Provider<SendEventService> sendEventServiceProvider,
      Provider<EventServiceParamsProvider> paramsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sendEventServiceProvider = sendEventServiceProvider;
    this.paramsProvider = paramsProvider;
  }

  /**
   * Resolution order is Context, then SendEventService, then params. A provider that throws aborts
   * the remaining lookups and the module call.
   */
  @Override
  public EventService get() {
    return providesEventService(module, contextProvider.get(), sendEventServiceProvider.get(), paramsProvider.get());
  }

  public static BidServiceModule_ProvidesEventServiceFactory create(BidServiceModule module,
      Provider<Context> contextProvider, Provider<SendEventService> sendEventServiceProvider,
      Provider<EventServiceParamsProvider> paramsProvider) {
    return new BidServiceModule_ProvidesEventServiceFactory(module, contextProvider, sendEventServiceProvider, paramsProvider);
  }

  /**
   * Throws NullPointerException via checkNotNullFromProvides if the module returns null.
   */
  public static EventService providesEventService(BidServiceModule module, Context context,
      SendEventService sendEventService, EventServiceParamsProvider params) {
    return Preconditions.checkNotNullFromProvides(module.providesEventService(context, sendEventService, params));
  }
}
