/*
 * Builds a DefaultLogService from a Json instance: get() takes the Json from the held provider on
 * each call and passes it to newInstance, which calls the constructor.
 */
package com.solrivia.mobile.logservice;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class DefaultLogService_Factory implements Factory<DefaultLogService> {
  private final Provider<Json> jsonProvider;

  public DefaultLogService_Factory(Provider<Json> jsonProvider) {
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DefaultLogService get() {
    // Each call builds a new DefaultLogService, even when the provider returns the same Json.
    return newInstance(jsonProvider.get());
  }

  public static DefaultLogService_Factory create(Provider<Json> jsonProvider) {
    return new DefaultLogService_Factory(jsonProvider);
  }

  public static DefaultLogService newInstance(Json json) {
    return new DefaultLogService(json);
  }
}
