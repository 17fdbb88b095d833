/*
 * Supplies AppDataService by calling the module's providesAppDataService with a Context taken from
 * a provider at lookup time, and rejects a null result.
 */
package com.solrivia.bidservice.di;

import android.content.Context;

import com.solrivia.bidservice.AppDataService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class BidServiceModule_ProvidesAppDataServiceFactory implements Factory<AppDataService> {
  private final BidServiceModule module;

  private final Provider<Context> contextProvider;

  public BidServiceModule_ProvidesAppDataServiceFactory(BidServiceModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The context provider is queried on every call, not once at construction.
   */
  @Override
  public AppDataService get() {
    return providesAppDataService(module, contextProvider.get());
  }

  public static BidServiceModule_ProvidesAppDataServiceFactory create(BidServiceModule module,
      Provider<Context> contextProvider) {
    return new BidServiceModule_ProvidesAppDataServiceFactory(module, contextProvider);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
   * consumers never receive a null AppDataService from this path.
   */
  public static AppDataService providesAppDataService(BidServiceModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.providesAppDataService(context));
  }
}
