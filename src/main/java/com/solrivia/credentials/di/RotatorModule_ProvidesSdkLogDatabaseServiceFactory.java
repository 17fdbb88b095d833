/*
 * Dagger factory that gets SdkLogDatabaseService from RotatorModule. Its only input is an Android
 * Context, which is resolved on each get() call.
 */
package com.solrivia.credentials.di;

import android.content.Context;

import com.solrivia.credentials.SdkLogDatabaseService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RotatorModule_ProvidesSdkLogDatabaseServiceFactory implements Factory<SdkLogDatabaseService> {
  private final RotatorModule module;

  private final Provider<Context> contextProvider;

  public RotatorModule_ProvidesSdkLogDatabaseServiceFactory(RotatorModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SdkLogDatabaseService get() {
    // Both get() and the static path go through providesSdkLogDatabaseService, so both apply the
    // same null check.
    return providesSdkLogDatabaseService(module, contextProvider.get());
  }

  public static RotatorModule_ProvidesSdkLogDatabaseServiceFactory create(RotatorModule module,
      Provider<Context> contextProvider) {
    return new RotatorModule_ProvidesSdkLogDatabaseServiceFactory(module, contextProvider);
  }

  /**
   * Throws a NullPointerException through checkNotNullFromProvides if the module returns null.
   */
  public static SdkLogDatabaseService providesSdkLogDatabaseService(RotatorModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesSdkLogDatabaseService(context));
  }
}
