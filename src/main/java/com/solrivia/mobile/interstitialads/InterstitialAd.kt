/*
 * Fills in BaseInterstitialAd's hooks for the interstitial format: a new renderer configuration,
 * and so a new broadcast id, on each call, a non-rewarded flag, and the format and network configs
 * of the stored credentials response, each null while there is no response.
 */
package com.solrivia.mobile.interstitialads

import android.app.Activity
import com.solrivia.credentials.AdFormatConfig
import com.solrivia.credentials.AdNetworkConfig
import com.solrivia.mobile.credentialsHolder.CredentialsHolder
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration

class InterstitialAd(activity: Activity) : BaseInterstitialAd(activity) {

    override fun createAdUnitConfiguration(): AdUnitConfiguration =
        AdUnitConfiguration.createInterstitialAdUnitConfiguration()

    override fun isRewarded(): Boolean = false

    override fun getAdFormatConfig(): AdFormatConfig? =
        CredentialsHolder.credentialsResponse?.interstitialAdFormatConfig

    override fun getAdNetworkConfig(): AdNetworkConfig? =
        CredentialsHolder.credentialsResponse?.interstitialConfig

    override fun getAdFormat(): String = "interstitial"
}
