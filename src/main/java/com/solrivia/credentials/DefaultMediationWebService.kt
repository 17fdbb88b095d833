/*
 * Sends the credentials request as one GET whose query string combines SDK config values, the
 * request's open date and one format parameter per format. It then maps the outcome to a
 * web-service result. Only status 200 counts as success. Other statuses and thrown errors become
 * failures that carry the status code or the exception.
 */
package com.solrivia.credentials

import com.solrivia.ktx.withServerSetting
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

class DefaultMediationWebService(
    private val httpClient: HttpClient,
    private val sdkConfigProvider: SdkConfigProvider,
) : MediationWebService {

    override suspend fun getCredentialsRaw(request: CredentialsRequest): WebServiceResult<String> {
        val config = sdkConfigProvider.get()
        // Repeats the key for each format, so ["banner", "video"] becomes
        // "format=banner&format=video", which goes last in the URL.
        val formats = request.formats.joinToString("&") { "format=$it" }
        val url = "${CREDENTIAL_BASE_URL.withServerSetting()}?platform=${config.platform}&version=${config.version}&bundle=${config.bundle}&adid=${config.adId}&plugin=${config.plugin}&open_date=${request.getOpenDate()}&user_id=${config.userId}&$formats"
        return try {
            val httpResponse: HttpResponse = httpClient.get(url) {
                contentType(ContentType.Application.Json)
            }
            if (httpResponse.status == HttpStatusCode.OK) {
                val result = httpResponse.body<String>()
                WebServiceSuccess(result)
            } else {
                WebServiceFailure(WebServiceError(null, "http status: ${httpResponse.status.value}"))
            }
        } catch (error: CancellationException) {
            // Rethrows cancellation so a cancelled coroutine stays cancelled rather than being
            // reported as a network failure.
            throw error
        } catch (error: Throwable) {
            WebServiceFailure(WebServiceError(exception = error))
        }
    }

    companion object {

        private const val CREDENTIAL_BASE_URL = "https://rotator.mediation.example/sdk/v4/credentials"

    }
}
