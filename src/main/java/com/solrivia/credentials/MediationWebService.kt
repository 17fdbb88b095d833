/*
 * Contract for fetching credentials for a request as an unparsed string inside WebServiceResult.
 */
package com.solrivia.credentials

interface MediationWebService {
    suspend fun getCredentialsRaw(request: CredentialsRequest): WebServiceResult<String>
}
