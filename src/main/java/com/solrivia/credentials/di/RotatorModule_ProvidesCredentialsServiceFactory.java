/*
 * Dagger factory that hands the building of CredentialsService to the provides method on
 * RotatorModule. get() resolves a Context and a MediationWebService, and the static
 * providesCredentialsService then calls the module with them. A null result is not passed on,
 * because Preconditions.checkNotNullFromProvides rejects it.
 */
package com.solrivia.credentials.di;

import android.content.Context;

import com.solrivia.credentials.CredentialsService;
import com.solrivia.credentials.MediationWebService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RotatorModule_ProvidesCredentialsServiceFactory implements Factory<CredentialsService> {
  /**
   * Every get() call goes through this same module instance, so any state the module keeps is
   * shared across calls.
   */
  private final RotatorModule module;

  private final Provider<Context> contextProvider;

  private final Provider<MediationWebService> mediationWebServiceProvider;

  public RotatorModule_ProvidesCredentialsServiceFactory(RotatorModule module,
      Provider<Context> contextProvider,
      Provider<MediationWebService> mediationWebServiceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.mediationWebServiceProvider = mediationWebServiceProvider;
  }

  @Override
  public CredentialsService get() {
    return providesCredentialsService(module, contextProvider.get(), mediationWebServiceProvider.get());
  }

  public static RotatorModule_ProvidesCredentialsServiceFactory create(RotatorModule module,
      Provider<Context> contextProvider,
      Provider<MediationWebService> mediationWebServiceProvider) {
    return new RotatorModule_ProvidesCredentialsServiceFactory(module, contextProvider, mediationWebServiceProvider);
  }

  /**
   * If the module method returns null, checkNotNullFromProvides throws a NullPointerException
   * instead of returning it. Otherwise the module's result is returned as it is.
   */
  public static CredentialsService providesCredentialsService(RotatorModule instance,
      Context context, MediationWebService mediationWebService) {
    return Preconditions.checkNotNullFromProvides(instance.providesCredentialsService(context, mediationWebService));
  }
}
