/*
 * Supplies a MediationSdkConfig asynchronously; MediationSdkConfigProvider implements it.
 */
package com.solrivia.credentials

interface SdkConfigProvider {
    suspend fun get(): MediationSdkConfig
}
