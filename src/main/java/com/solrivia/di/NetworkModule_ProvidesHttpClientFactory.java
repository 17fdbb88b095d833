/*
 * Supplies HttpClient by passing the Json from its provider to the module's providesHttpClient and
 * rejecting a null result.
 */
package com.solrivia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.ktor.client.HttpClient;

import kotlinx.serialization.json.Json;

public final class NetworkModule_ProvidesHttpClientFactory implements Factory<HttpClient> {
  private final NetworkModule module;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvidesHttpClientFactory(NetworkModule module,
      Provider<Json> jsonProvider) {
    this.module = module;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public HttpClient get() {
    // Each call asks jsonProvider for the Json, so the client always receives the component's
    // shared Json instance.
    return providesHttpClient(module, jsonProvider.get());
  }

  public static NetworkModule_ProvidesHttpClientFactory create(NetworkModule module,
      Provider<Json> jsonProvider) {
    return new NetworkModule_ProvidesHttpClientFactory(module, jsonProvider);
  }

  /**
   * Throws a NullPointerException if the module returns null.
   */
  public static HttpClient providesHttpClient(NetworkModule instance, Json json) {
    return Preconditions.checkNotNullFromProvides(instance.providesHttpClient(json));
  }
}
