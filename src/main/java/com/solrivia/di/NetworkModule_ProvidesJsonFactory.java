/*
 * Supplies Json by calling the module's providesJson and rejecting a null result.
 */
package com.solrivia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class NetworkModule_ProvidesJsonFactory implements Factory<Json> {
  private final NetworkModule module;

  public NetworkModule_ProvidesJsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Json get() {
    return providesJson(module);
  }

  public static NetworkModule_ProvidesJsonFactory create(NetworkModule module) {
    return new NetworkModule_ProvidesJsonFactory(module);
  }

  /**
   * Throws a NullPointerException if the module returns null.
   */
  public static Json providesJson(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesJson());
  }
}
