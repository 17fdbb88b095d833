/*
 * Dagger factory that gets SdkConfigProvider from RotatorModule using an Android Context and an
 * SdkPlugin. get() resolves both providers and calls providesSdkConfigProvider, which returns the
 * module's result after checking that it is not null.
 */
package com.solrivia.credentials.di;

import android.content.Context;

import com.solrivia.credentials.SdkConfigProvider;
import com.solrivia.credentials.SdkPlugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RotatorModule_ProvidesSdkConfigProviderFactory implements Factory<SdkConfigProvider> {
  private final RotatorModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SdkPlugin> pluginProvider;

  public RotatorModule_ProvidesSdkConfigProviderFactory(RotatorModule module,
      Provider<Context> contextProvider, Provider<SdkPlugin> pluginProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public SdkConfigProvider get() {
    // The Context is resolved before the plugin, following the order of the arguments. Both are
    // fetched again on every call.
    return providesSdkConfigProvider(module, contextProvider.get(), pluginProvider.get());
  }

  public static RotatorModule_ProvidesSdkConfigProviderFactory create(RotatorModule module,
      Provider<Context> contextProvider, Provider<SdkPlugin> pluginProvider) {
    return new RotatorModule_ProvidesSdkConfigProviderFactory(module, contextProvider, pluginProvider);
  }

  /**
   * A null returned by the module's providesSdkConfigProvider turns into a NullPointerException
   * here rather than a null dependency.
   */
  public static SdkConfigProvider providesSdkConfigProvider(RotatorModule instance, Context context,
      SdkPlugin plugin) {
    return Preconditions.checkNotNullFromProvides(instance.providesSdkConfigProvider(context, plugin));
  }
}
