/*
 * Builds a MediationSdkConfig once per instance and caches it. get reads the advertising ID on the
 * IO dispatcher, the WebView user agent on the main dispatcher, and a persistent user ID. Either
 * of the first two becomes null if it fails. The user ID is always produced: from memory, then
 * from the "targeting" preferences, otherwise newly generated and saved.
 */
package com.solrivia.credentials

import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MediationSdkConfigProvider(
    private val context: Context,
    private val sdkPlugin: SdkPlugin,
) : SdkConfigProvider {

    private val sharedPreferences =
        context.applicationContext.getSharedPreferences(
            "targeting", Context.MODE_PRIVATE
        )
    private var sdkConfig: MediationSdkConfig? = null
    private var userId: String? = null

    override suspend fun get(): MediationSdkConfig {
        // After the first build this returns the same config for the life of the object, including
        // any null adId or userAgent; those lookups are never retried.
        sdkConfig?.let { return it }

        val adId = getAdId()
        val userAgent = getUserAgent()
        val sdkConfig =
            MediationSdkConfig(
                platform = "android",
                plugin = sdkPlugin.pluginName,
                version = "0.2.3",
                bundle = context.packageName,
                adId = adId,
                userAgent = userAgent,
                userId = getUserId(),
            )
        this.sdkConfig = sdkConfig
        return sdkConfig
    }

    private suspend fun getAdId(): String? =
        withContext(Dispatchers.IO) {
            // The advertising ID comes from Play services, so it is skipped when they are missing
            // or not ready.
            if (!isGooglePlayServicesAvailable()) {
                return@withContext null
            }
            return@withContext runCatching {
                // This call blocks, which is why it runs on IO; any exception becomes null.
                AdvertisingIdClient.getAdvertisingIdInfo(context).id
            }.getOrNull()
        }

    private fun isGooglePlayServicesAvailable(): Boolean =
        runCatching {
            GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
        }.getOrElse { false }

    /**
     * A WebView must be built on the main thread, hence Dispatchers.Main.
     */
    private suspend fun getUserAgent(): String? =
        withContext(Dispatchers.Main) {
            return@withContext runCatching {
                WebView(context).settings.userAgentString
            }.getOrNull()
        }

    private fun getUserId(): String {
        this.userId?.let { return it }

        // On first run no "user_id" exists, so a random UUID is saved with apply, which writes in
        // the background; later launches read it back.
        val userId =
            sharedPreferences.getString("user_id", null)
                ?: UUID.randomUUID().toString().also { userId ->
                    sharedPreferences
                        .edit()
                        .putString("user_id", userId)
                        .apply()
                }

        this.userId = userId
        return userId
    }
}
