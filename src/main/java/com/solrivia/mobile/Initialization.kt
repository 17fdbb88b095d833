/*
 * Builds the Dagger component on construction, stores it in a shared companion field and injects
 * the credentials and log services into the new instance. loadCredentials asks for banner,
 * interstitial, rewarded and native configurations and maps the credentials library's success or
 * failure into this class's own result types.
 */
package com.solrivia.mobile

import android.content.Context
import com.solrivia.credentials.AdFormat
import com.solrivia.credentials.CredentialsResponse
import com.solrivia.credentials.CredentialsService
import com.solrivia.credentials.LogService
import com.solrivia.credentials.SdkLog
import com.solrivia.credentials.SdkPlugin
import com.solrivia.di.SolriviaMobileComponent
import com.solrivia.di.DaggerSolriviaMobileComponent
import javax.inject.Inject

class Initialization(
    context: Context,
    sdkPlugin: SdkPlugin = SdkPlugin.ANDROID,
) {

    companion object {
        /**
         * Stays null until the first Initialization is created, and each later construction
         * replaces it.
         */
        var solriviaMobileComponent: SolriviaMobileComponent? = null
    }

    init {
        // Injection runs inside init, so both lateinit services are set before any caller can
        // reach loadCredentials.
        solriviaMobileComponent = DaggerSolriviaMobileComponent
            .factory()
            .create(context.applicationContext, sdkPlugin)
            .also { it.inject(this) }
    }

    @Inject
    lateinit var credentialsService: CredentialsService

    @Inject
    lateinit var logService: LogService

    sealed class CredentialsResult

    data class CredentialsSuccess(
        val credentialsResponse: CredentialsResponse
    ) : CredentialsResult()

    data class CredentialsFailure(
        val error: String
    ) : CredentialsResult()

    suspend fun loadCredentials(): CredentialsResult {
        return when (val r = credentialsService.loadCredentials(
            AdFormat.BANNER,
            AdFormat.INTERSTITIAL,
            AdFormat.REWARDED,
            AdFormat.NATIVE
        )) {
            is com.solrivia.credentials.CredentialsSuccess -> {
                // Null when there is no banner config; otherwise a new session id is generated on
                // every call.
                val sid = r.credentialsResponse.bannerAdFormatConfig?.generateSessionId()
                r.credentialsResponse.bannerAdFormatConfig?.let{
                    val adNetworkConfig = it.adNetworksConfigs
                    // Only an empty, non-null list logs; a null list gives null?.size, which is
                    // not 0.
                    if (adNetworkConfig?.size == 0) {
                        // No ad network adapters configured for banners
                        logService.send(SdkLog(SdkLog.Error(72416), eventType = 1, sessionId = sid))
                    }
                }
                // Success is returned whether or not the error log was sent.
                CredentialsSuccess(r.credentialsResponse)
            }
            is com.solrivia.credentials.CredentialsFailure -> CredentialsFailure(r.error)
        }
    }
}
