/*
 * Loads ad credentials for the requested formats through the web service and keeps the last good
 * raw response in local storage. A reply is parsed and its status checked before it is cached, so
 * the cache only holds a response whose status was OK. A transport failure replays that cached
 * response instead. A reply that arrives but cannot be parsed, or whose status is not OK, is
 * reported as a failure and does not fall back to the cache.
 */
package com.solrivia.credentials

import android.content.Context

import java.util.Date

class DefaultCredentialsService(
    context: Context,
    private val mediationWebService: MediationWebService,
) : CredentialsService {

    /**
     * Keeps the application context so the service does not hold on to a shorter-lived context
     * such as an Activity.
     */
    private val context: Context = context.applicationContext

    override suspend fun loadCredentials(vararg formats: AdFormat): CredentialsResult {
        val r = CredentialsRequest(
            formats = formats.map { it.formatName },
            openDate = getOpenDate(),
        )
        val rawResult = mediationWebService.getCredentialsRaw(r)
        return when (rawResult) {
            is WebServiceSuccess -> doOnSuccess(rawResult.response)
            is WebServiceFailure -> doOnError()
        }
    }

    private fun doOnSuccess(response: String): CredentialsResult {
        val providerParams = CredentialsResponse.fromJsonString(response) ?: return CredentialsFailure("Response is not valid")
        if (!providerParams.isStatusOk()) {
            return CredentialsFailure(providerParams.status ?: "unknown")
        }
        // The raw string is stored rather than the parsed object, so doOnError rebuilds it with
        // the same parser.
        saveParams(response)
        return CredentialsSuccess(providerParams)
    }

    // Falls back to the last successfully loaded params.
    private fun doOnError(): CredentialsResult {
        val response = readParams() ?: return CredentialsFailure("No params in cache")
        val providerParams = CredentialsResponse.fromJsonString(response) ?: return CredentialsFailure("No params in cache")
        return CredentialsSuccess(providerParams)
    }

    private fun getOpenDate(): Date = Utilities.getOpenDate2(context)

    private fun saveParams(params: String) = Utilities.saveStringLocalData(context, PROVIDER_PARAMS, params)
    private fun readParams(): String? = Utilities.readStringLocalData(context, PROVIDER_PARAMS)

    companion object {
        private const val PROVIDER_PARAMS = "providerParams"
    }
}
