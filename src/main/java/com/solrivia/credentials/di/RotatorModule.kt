/*
 * Supplies the credentials-side services to the Dagger graph, each scoped as a singleton so one
 * component holds a single instance of each. SdkConfigProvider is built from the Context and
 * SdkPlugin bound in the component factory. Both web services receive that same provider plus the
 * shared HttpClient. CredentialsService is layered on top of MediationWebService, so requesting it
 * first pulls in the HTTP client, the config provider and the mediation service.
 */
package com.solrivia.credentials.di

import android.content.Context

import com.solrivia.credentials.CredentialsService
import com.solrivia.credentials.DefaultCredentialsService
import com.solrivia.credentials.DefaultMediationWebService
import com.solrivia.credentials.DefaultSdkLogDatabaseService
import com.solrivia.credentials.DefaultSdkLogWebService
import com.solrivia.credentials.MediationSdkConfigProvider
import com.solrivia.credentials.MediationWebService
import com.solrivia.credentials.SdkConfigProvider
import com.solrivia.credentials.SdkLogDatabaseService
import com.solrivia.credentials.SdkLogWebService
import com.solrivia.credentials.SdkPlugin

import dagger.Module
import dagger.Provides

import io.ktor.client.HttpClient

import javax.inject.Singleton

@Module
class RotatorModule {
    @Singleton
    @Provides
    fun providesMediationWebService(
        httpClient: HttpClient,
        sdkConfigProvider: SdkConfigProvider
    ): MediationWebService {
        // Dagger resolves httpClient from NetworkModule and sdkConfigProvider from
        // providesSdkConfigProvider below; both are singletons, so the log web service gets these
        // same objects.
        return DefaultMediationWebService(
            httpClient = httpClient,
            sdkConfigProvider = sdkConfigProvider
        )
    }
    @Singleton
    @Provides
    fun providesSdkLogDatabaseService(context: Context): SdkLogDatabaseService {
        return DefaultSdkLogDatabaseService(context)
    }

    @Singleton
    @Provides
    fun providesSdkLogWebService(
        httpClient: HttpClient,
        sdkConfigProvider: SdkConfigProvider
    ): SdkLogWebService {
        return DefaultSdkLogWebService(
            httpClient = httpClient,
            sdkConfigProvider = sdkConfigProvider
        )
    }
    @Singleton
    @Provides
    fun providesCredentialsService(
        context: Context,
        mediationWebService: MediationWebService,
    ): CredentialsService {
        return DefaultCredentialsService(
            context = context,
            mediationWebService = mediationWebService
        )
    }
    @Singleton
    @Provides
    fun providesSdkConfigProvider(context: Context, plugin: SdkPlugin) : SdkConfigProvider {
        return MediationSdkConfigProvider(context = context, sdkPlugin = plugin)
    }
}
