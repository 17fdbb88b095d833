/*
 * Loads credentials for the given ad formats, suspending until a result.
 */
package com.solrivia.credentials

interface CredentialsService {
    suspend fun loadCredentials(vararg formats: AdFormat): CredentialsResult
}
