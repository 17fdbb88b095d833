/*
 * Builds the single Ktor HttpClient and kotlinx Json instance shared across the component, and the
 * client uses that Json for content negotiation.
 */
package com.solrivia.di

import dagger.Module
import dagger.Provides

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.serialization.kotlinx.json.json

import javax.inject.Singleton

import kotlinx.serialization.json.Json

@Module
class NetworkModule {
    @Singleton
    @Provides
    fun providesHttpClient(json: Json): HttpClient {
        return HttpClient {
            install(ContentNegotiation) {
                json(json)
            }
            install(HttpTimeout) {}
        }
    }

    private fun providesHttpClientLambda(): Logging.Config.() -> Unit = {
        logger = Logger.SIMPLE
        level = LogLevel.ALL
    }

    @Singleton
    @Provides
    fun providesJson(): Json {
        // Lenient setup: unknown response fields are ignored, default property values are still
        // written, and null properties are left out of encoded output rather than sent as explicit
        // nulls.
        return Json {
            ignoreUnknownKeys = true
            useAlternativeNames = false
            encodeDefaults = true
            explicitNulls = false
        }
    }
}
