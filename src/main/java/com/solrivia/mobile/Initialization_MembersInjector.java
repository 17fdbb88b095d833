/*
 * Dagger members injector that sets two fields on an Initialization that already exists. The
 * constructor stores one provider per field. injectMembers asks each provider for a value on every
 * call and writes it straight into the matching field, credentials service first.
 */
package com.solrivia.mobile;

import com.solrivia.credentials.CredentialsService;
import com.solrivia.credentials.LogService;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Fills Initialization's credentialsService and logService fields. LogService here is the
 * com.solrivia.credentials type.
 */
public final class Initialization_MembersInjector implements MembersInjector<Initialization> {
  private final Provider<CredentialsService> credentialsServiceProvider;

  private final Provider<LogService> logServiceProvider;

  public Initialization_MembersInjector(Provider<CredentialsService> credentialsServiceProvider,
      Provider<LogService> logServiceProvider) {
    this.credentialsServiceProvider = credentialsServiceProvider;
    this.logServiceProvider = logServiceProvider;
  }

  public static MembersInjector<Initialization> create(
      Provider<CredentialsService> credentialsServiceProvider,
      Provider<LogService> logServiceProvider) {
    return new Initialization_MembersInjector(credentialsServiceProvider, logServiceProvider);
  }

  @Override
  public void injectMembers(Initialization instance) {
    // get() runs on every injection. Whether the same instance comes back depends on the scope of
    // the binding, not on this class.
    injectCredentialsService(instance, credentialsServiceProvider.get());
    injectLogService(instance, logServiceProvider.get());
  }

  /**
   * These static setters let other generated code assign one field without going through a
   * provider. Writing the field directly needs it to be reachable from this package.
   */
  public static void injectCredentialsService(Initialization instance,
      CredentialsService credentialsService) {
    instance.credentialsService = credentialsService;
  }

  public static void injectLogService(Initialization instance, LogService logService) {
    instance.logService = logService;
  }
}
