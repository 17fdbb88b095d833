package com.solrivia.credentials

internal interface MediationWebService {
    /**
     * Gives the credentials response as an unparsed string inside WebServiceResult.
     */
    suspend fun getCredentialsRaw(request: CredentialsRequest): WebServiceResult<String>
}
