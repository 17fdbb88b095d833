/*
 * Process-wide singleton whose public database provider field starts null until some caller
 * assigns it.
 */
package com.vallania.sdk.flow.api;

/**
 * Providers that components use directly.
 */
public final class ApiProviderManager {

    private static final ApiProviderManager INSTANCE = new ApiProviderManager();

    public DatabaseApiProvider databaseProvider;

    public static ApiProviderManager getInstance() {
        return INSTANCE;
    }
}
